/*
 * Builds the push keep-alive URL that carries a token request. buildUrl joins the PushTokenInfo
 * fields, the app key and an optional product id into a query string, picks the base address from
 * the debug and proxy settings, then appends a timestamp and a signature. The signature is
 * computed over the sorted, URL-decoded copy that normalizeParams makes, while the URL itself
 * keeps the parameters in the order they were appended. Any exception makes buildUrl return null.
 */
package com.amap.sctx.request.push;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.proxy.RouteProxy;
import com.amap.sctx.core.proxy.UrlProxy;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import unnamed.CryptoUtils;
import unnamed.RequestUtil;

import java.net.URLDecoder;
import java.util.Arrays;

public class PushUrlBuilder {

    /**
     * @param pushTokenInfo 请求参数
     * @return URL地址
     * @brief 生成请求apush的URL
     */
    public static String buildUrl(PushTokenInfo pushTokenInfo, Context context) {
        try {
            StringBuilder stringBuilder = new StringBuilder();

            // appName and userId are always written, so a null value shows up in the query as the
            // literal text null; orderId and driverId are left out when empty.
            stringBuilder.append("appName=").append(pushTokenInfo.getAppName());
            if (!TextUtils.isEmpty(pushTokenInfo.getOrderId())) {
                stringBuilder.append("&orderId=").append(pushTokenInfo.getOrderId());
            }
            stringBuilder.append("&sdkType=").append(pushTokenInfo.getSdkType());
            stringBuilder.append("&userType=").append(pushTokenInfo.getUserType());
            stringBuilder.append("&userId=").append(pushTokenInfo.getUserId());
            if (!TextUtils.isEmpty(pushTokenInfo.getDriverId())) {
                stringBuilder.append("&driverId=").append(pushTokenInfo.getDriverId());
            }
            // A non-empty test key in CoreConfig takes precedence over the key read from the
            // context.
            if (!TextUtils.isEmpty(CoreConfig.testKey)) {// 使用测试环境key
                stringBuilder.append("&key=").append(CoreConfig.testKey);
                SdkLogger.logDebug(true, "apush token 使用测试环境key:" + CoreConfig.testKey,
                        LogRecord.create(null, new CallLog(false, "SCTXApushTokenCreator", "generateTokenUrl")));
            } else {
                stringBuilder.append("&key=").append(CryptoUtils.getKey(context));
            }

            // 乘客端传输cpProductId
            if (pushTokenInfo.getUserType() == 1 && !SCTXUtil.isBlankString(BaseRequest.productId)) {
                stringBuilder.append("&").append("cpProduct").append("=").append(BaseRequest.productId);
                SdkLogger.logDebug(true, "apush token 使用传入的productId: " + BaseRequest.productId,
                        LogRecord.create(null, new CallLog(false, "SCTXApushTokenCreator", "generateTokenUrl")));
            }
            // 司机端传输cpProductId
            if (pushTokenInfo.getUserType() == 0 && !SCTXUtil.isBlankString(BaseRequest.driverProductId)) {
                stringBuilder.append("&").append("cpProduct").append("=").append(BaseRequest.driverProductId);
                SdkLogger.logDebug(true, "apush token 使用传入的司机方productId: " + BaseRequest.driverProductId,
                        LogRecord.create(null, new CallLog(false, "SCTXApushTokenCreator", "generateTokenUrl")));
            }

            // 对各参数排序并解码后计算签名
            String orSign = normalizeParams(stringBuilder.toString());

            StringBuffer url = new StringBuffer();

            // Outside debug mode the proxy decision chooses between a fixed address and the
            // configured base URL plus the endpoint path; in debug mode it chooses between the
            // configured test and prod URLs.
            boolean needProxy = UrlProxy.needsProxy("v1/push/kpalive", RouteProxy.getInstance().getCurrentRoute());
            if (!CoreConfig.debugEnabled) {
                url.append(needProxy ? "https://shareapi.amap.com/v1/push/kpalive" : CoreConfig.baseUrl+"v1/push/kpalive");
            } else {
                url.append(needProxy ? CoreConfig.testUrl : CoreConfig.prodUrl);
            }

            // url后面添加？
            if (url.charAt(url.length() - 1) != '?') {
                url.append("?");
            }
            url.append(stringBuilder.toString());
            // 生成签名
            String ts = RequestUtil.getTimestamp();
            // ts is not part of the normalized string that was signed; it is passed to
            // generateScode next to it.
            url.append("&ts=").append(ts).append("&scode=" + RequestUtil.generateScode(context, ts, orSign));

            return url.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;

    }

    private static String urlDecode(String encode) {
        if (encode == null) {
            // null passes through unchanged, and a decoding failure replaces the piece with an
            // empty string.
            return encode;
        }
        try {
            encode = URLDecoder.decode(encode, "utf-8");

        } catch (Exception e) {
            encode = "";
        }
        return encode;
    }

    private static String normalizeParams(String paramUrl) {
        // Example: "userId=u&appName=a&key=k" splits into three pieces that sort as appName, key,
        // userId and join back as "appName=a&key=k&userId=u". Sorting is plain string order over
        // whole "name=value" pieces.
        String[] array = paramUrl.split("&");
        Arrays.sort(array);
        StringBuffer sb = new StringBuffer();
        for (String a : array) {
            sb.append(urlDecode(a)).append("&");
        }
        String res = sb.toString();
        // For an empty input the buffer holds only one separator, so the input is returned
        // unchanged.
        if (res.length() > 1) {
            res = (String) res.subSequence(0, res.length() - 1);
            return res;
        }
        return paramUrl;
    }
}

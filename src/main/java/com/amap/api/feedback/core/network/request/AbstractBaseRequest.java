/*
 * Base for the feedback HTTP requests. It picks the host from the request's URI and from
 * test-environment settings, and supplies the shared signed query parameters and fixed SDK
 * headers. Subclasses only provide their URI and join it to the domain.
 */
package com.amap.api.feedback.core.network.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.proxy.RouteProxy;
import com.amap.sctx.core.proxy.UrlProxy;

import unnamed.CryptoUtils;
import unnamed.HttpRequest;
import unnamed.PayloadCodec;
import unnamed.RequestUtil;

public abstract class AbstractBaseRequest extends HttpRequest {
    public Context mContext;

    public AbstractBaseRequest(Context mContext){
        this.mContext = mContext;
    }


    /**
     * A URI listed in RouteProxy's share-API set goes to the share host, and any other URI goes to
     * the default host. In the test environment, the host comes from CoreConfig instead. The
     * result always ends up as the base that subclasses append their URI to.
     */
    public StringBuilder getURLDomain() {
        boolean useShareApi = UrlProxy.containsUri(getUri(), RouteProxy.getInstance().getShareApiUris());
        String baseUrl;
        if (useShareApi) {
            if (!CoreConfig.isTestEnv) {
                baseUrl = "https://shareapi.amap.com/";
            } else {
                baseUrl = CoreConfig.testShareApiUrl;
            }
        } else {
            if (!CoreConfig.isTestEnv) {
                baseUrl = "https://tsapi.amap.com/";
            } else {
                baseUrl = CoreConfig.testTsApiUrl;
            }
        }
        return new StringBuilder().append(baseUrl);
    }

    /**
     * The empty default matches no share-API URI in most cases, so a subclass that does not
     * override it gets the default host.
     */
    public String getUri() {
        return "";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramMap = new HashMap<>();
        String key = CryptoUtils.getKey(mContext);
        paramMap.put("key", key);
        // The signature is computed over a map that holds only key; ts is passed in on its own,
        // and ts and scode are added after signing. Adding any other parameter before this line
        // would change what gets signed.
        String timeStamp = RequestUtil.getTimestamp();
        // 计算签名
        String scode = RequestUtil.generateScode(mContext, timeStamp, PayloadCodec.buildSignContent(paramMap));
        paramMap.put("ts", timeStamp);
        paramMap.put("scode", scode);
        return paramMap;
    }

    @Override
    public Map<String, String> getRequestHead() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("Accept-Encoding", "gzip");
        headerMap.put("User-Agent", "AMAP_SDK_Android_SCTX_5.3.0");
        headerMap.put("X-INFO", RequestUtil.getXInfo(mContext));
        headerMap.put("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", "5.3.0", "sctx"));
        headerMap.put("logversion", "2.1");
        return headerMap;
    }
}

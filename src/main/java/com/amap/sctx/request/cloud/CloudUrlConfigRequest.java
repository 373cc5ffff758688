/*
 * Requests cloud URL settings with key, device id, SDK version and platform, then turns the JSON
 * reply into a UrlPatternResult. parseString fills code, message and detail. Only for errcode
 * 10000 with a data object does it call parseUrlPattern, which builds a CloudUrlConfig from the
 * host and the decoded, formatted white-list URLs.
 */
package com.amap.sctx.request.cloud;

import android.content.Context;

import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.proxy.UrlProxy;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CryptoUtils;

public class CloudUrlConfigRequest extends BaseRequest<Object, UrlPatternResult> {

    public CloudUrlConfigRequest(Context context) {
        super(context);
        isBinary = true;
    }

    @Override
    public UrlPatternResult parseString(String payload) throws Throwable {
        UrlPatternResult result = new UrlPatternResult();
        String message = "";
        String detail = "";
        // A reply without errcode keeps code -1, so the config is never parsed.
        int code = -1;
        JSONObject rslt = new JSONObject(payload);

        if (rslt.has("errcode")) {
            code = rslt.optInt("errcode");
            message = rslt.optString("errmsg");
            detail = rslt.optString("errdetail");
        }

        result.code = code;
        result.message = message;
        result.detail = detail;
        if (code == 10000) {
            // A string-valued data passes the blank check, but optJSONObject returns null, so
            // config stays unset.
            if (!SCTXUtil.isBlankString(rslt.optString("data"))) {
                JSONObject data = rslt.optJSONObject("data");
                if (data != null) {
                    result.config = parseUrlPattern(data);
                }
            }
        }
        return result;
    }

    /**
     * Precondition: data must hold a urlPattern object. If it is missing, the optString call on
     * the null result throws, and parseString passes that exception on.
     */
    public CloudUrlConfig parseUrlPattern(JSONObject data) {
        CloudUrlConfig parseUrlPattern = new CloudUrlConfig();
        JSONObject urlPattern = data.optJSONObject("urlPattern");
        String host = urlPattern.optString("host");
        JSONArray urlsArray = urlPattern.optJSONArray("whiteUrls");
        CopyOnWriteArrayList<String> whiteUrls = new CopyOnWriteArrayList<>();
        // The try covers the whole loop. A failing entry, such as bad percent-encoding, stops the
        // loop but keeps the URLs added so far, and the pattern is still built. For example,
        // entries "a%2Fb", "%zz", "c" keep only the formatted "a/b". A missing whiteUrls array
        // throws at once and yields an empty list.
        try {
            for (int i = 0; i < urlsArray.length(); i++) {
                // Each entry is URL-decoded as UTF-8, then passed through UrlProxy.formatUrl, so
                // the list stores the formatted forms.
                whiteUrls.add(UrlProxy.formatUrl(URLDecoder.decode(urlsArray.getString(i), "UTF-8")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UrlPattern beanUrls = new UrlPattern();
        beanUrls.setHost(host);
        beanUrls.setWhiteUrls(whiteUrls);
        parseUrlPattern.setUrlPattern(beanUrls);
        return parseUrlPattern;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("key", CryptoUtils.getKey(context));
        // The same adiu value is sent under both the diu and adiu keys.
        paramMap.put("diu", SCTXConfig.getAdiu());
        paramMap.put("adiu", SCTXConfig.getAdiu());
        paramMap.put("sdk_version", "5.3.0");
        paramMap.put("platform", "Android");
        return paramMap;
    }

    @Override
    public String getUri() {
        return "v1/lbs-sctx/cloud/control";
    }
}

/*
 * Builds, sends, retries and parses one SCTX HTTP request, leaving subclasses to supply getUri,
 * buildParams and parseString. execute runs doRequest through HttpRequestExecutor for up to
 * retryCount attempts, and each response body goes through parseBytes, ApiResponseValidator and
 * then parseString. getParams adds the test key, the cpProduct id and a ts/scode signature to the
 * subclass's map, and getURL joins the shareapi or tsapi base, the uri and, in binary mode, those
 * params as a query string. Every attempt writes one JSON record through SLog unless the URL
 * matches an excluded path. productId and driverProductId are static, so they are shared by all
 * request instances.
 */
package com.amap.sctx.request;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.alclog.util.ALCLogUtils;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.core.proxy.RouteProxy;
import com.amap.sctx.core.proxy.UrlProxy;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.utils.ApiResponseValidator;
import com.amap.sctx.utils.SCTXUtil;
import com.cynetia.log.SLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodecUtil;
import unnamed.HttpRequest;
import unnamed.HttpRequestExecutor;
import unnamed.HttpResponse;
import unnamed.NetworkException2;
import unnamed.PayloadCodec;
import unnamed.ProxyUtil;
import unnamed.RequestListener;
import unnamed.RequestUtil;

/**
 * @param <T> 请求体内容
 * @param <V> 返回数据结构
 */
public abstract class BaseRequest<T, V> extends HttpRequest {
    /**
     * Used for proxy lookup, scode signing, the X-INFO header and response validation, so it must
     * be set before execute or getURL is called.
     */
    public Context context;
    /**
     * 请求参数
     */
    public T entity;

    /**
     * 请求类型设置的相关参数
     */
    public boolean isBinary = true;
    /**
     * Selects the executor flag: 1 passes false and 2 passes true; any other value makes doRequest
     * return null, which execute treats as an empty response.
     */
    public int protocolType = 1;
    /**
     * Number of attempts, not extra retries. init resets it to 1, so a subclass must raise it
     * after construction; with 0 or less the loop never runs and execute returns null.
     */
    public int retryCount = 1;

    public boolean isSecure = false;

    /**
     * true时使用品牌方产品Id，false时使用司机方产品Id
     */
    public boolean isShareMode = false;

    /**
     * 指定使用shareapi接口
     */
    public boolean forceShareApi = false;

    /**
     * 品牌方产品Id
     */
    public static String productId;

    /**
     * 司机方产品Id
     */
    public static String driverProductId;

    private String url;

    /**
     * Per instance, so the test-key debug line is written once even though getParams runs on every
     * getURL call, including the three calls made by shouldLog.
     */
    private boolean testKeyLogged = false;

    public BaseRequest(Context context) {
        this.init(context, null);
    }

    public BaseRequest(Context context, T t) {
        this.init(context, t);
    }

    /**
     * Both socket and connection timeouts are 30000 ms, and both constructors go through here so
     * every request starts with the same defaults.
     */
    private void init(Context context, T entity) {
        this.context = context;
        this.entity = entity;
        this.retryCount = 1;
        this.setSoTimeout(30000);
        this.setConnectionTimeout(30000);
    }

    /**
     * May return null when the body decodes to an empty string.
     */
    private V handleResponse(byte[] b) throws SctxException {
        return parseBytes(b);
    }

    /**
     * Returns null when every attempt got a null response; otherwise either returns the parsed
     * value or throws SctxException.
     */
    public V execute() throws SctxException {
        return this.executeWithRetry();
    }

    /**
     * 执行请求
     */
    private V executeWithRetry() throws SctxException {
        V result = null;

        // 失败或返回为空时都计数
        for (int i = 0; i < this.retryCount; ) {
            // Taken per attempt, so duration in the log covers one attempt only.
            long startTime = System.currentTimeMillis();
            HttpResponse partner = null;
            JSONObject log = new JSONObject();
            StringBuilder content = new StringBuilder();
            // Human-readable summary of the attempt that ends up in the log record's content
            // field.
            content.append("请求服务接口：" + getURL());

            try {

                log.put("startTime", startTime);

                HttpRequestExecutor executor = HttpRequestExecutor.getInstance(false);
                // The proxy is looked up again before each attempt, so a proxy change between
                // retries is picked up.
                setProxy(ProxyUtil.getProxy(context));
                partner = doRequest(this.protocolType, executor, this);
                // Setting i to retryCount ends the loop after a good response; a parse failure
                // inside handleResponse jumps to the SctxException branch instead.
                if (partner != null) {
                    result = handleResponse(partner.data);
                    i = this.retryCount;
                } else {
                    // A null response counts as a used attempt but retries at once, without the
                    // one-second wait used for network errors.
                    log.put("entityNull", "true");
                    i++;
                }

                // Appended for a null response too, so "success" in the log only means no
                // exception was thrown.
                content.append("成功！");
            } catch (NetworkException2 e) { //网络异常
                try {
                    content.append(", 失败！！");
                    content.append("错误信息：");
                    content.append(e.getErrorMessage());
                    content.append(e.getDetailMessage());

                    // With retryCount 3, the first two failures sleep 1 s and continue, and the
                    // third falls through to throw; the finally block below still runs on
                    // continue, so each failed attempt logs one "fail" record.
                    i++;
                    if (i < this.retryCount) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException interruptedException) {
                            // An interrupt during the wait ends retrying, and connection-type
                            // messages are collapsed into one generic connection error.
                            if ("http连接失败 - ConnectionException".equals(e.getMessage()) || "socket 连接异常 - SocketException".equals(e.getMessage())
                                    || "服务器连接失败 - UnknownServiceException".equals(e.getMessage())) {
                                throw new SctxException("http或socket连接失败 - ConnectionException");
                            }
                            throw new SctxException(e.getErrorMessage());
                        }
                        continue;
                    }
                    result = getDefaultResult();
                    // After the last attempt, the three connection messages and the "未知的错误" error
                    // message all map to the same connection error; any other network error passes
                    // its own message on.
                    if ("http连接失败 - ConnectionException".equals(e.getMessage()) || "socket 连接异常 - SocketException".equals(e.getMessage())
                            || "未知的错误".equals(e.getErrorMessage()) || "服务器连接失败 - UnknownServiceException".equals(e.getMessage())) {
                        throw new SctxException("http或socket连接失败 - ConnectionException");
                    }
                    throw new SctxException(e.getErrorMessage());
                } finally {
                    try {
                        log.put("endTime", System.currentTimeMillis());
                        log.put("duration", System.currentTimeMillis() - startTime);
                        if (partner != null) {
                            log.put("gsid", partner.gsid);
                            log.put("csid", partner.csid);
                        }
                        log.put("content", content.toString());
                        if (shouldLog()) {
                            SLog.w("sctxNetwork", "response", "fail", log.toString());
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (SctxException e) {
                try {
                    i++;
                    if (i < this.retryCount) {
                        continue;
                    }

                    try {
                        // Added to log before the finally block writes it, so the last failed
                        // parse carries its code, message and stack.
                        JSONObject exceLog = new JSONObject();
                        exceLog.put("errorCode", e.getErrorCode());
                        exceLog.put("errorMsg", e.getErrorMessage());
                        exceLog.put("stack", ALCLogUtils.getExceptionMessage(e));
                        log.put("parseException", exceLog);
                    } catch (JSONException ignored) {
                    }
                    // Rethrown with the same code and message.
                    throw new SctxException(e.getErrorCode(), e.getErrorMessage());
                } finally {
                    try {
                        log.put("endTime", System.currentTimeMillis());
                        log.put("duration", System.currentTimeMillis() - startTime);
                        if (partner != null) {
                            log.put("gsid", partner.gsid);
                            log.put("csid", partner.csid);
                        }
                        log.put("content", content.toString());
                        if (shouldLog()) {
                            SLog.w("sctxNetwork", "response", "fail", log.toString());
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                try {
                    content.append(", 异常！！");
                    content.append(e.getMessage());
                    throw new SctxException("未知错误");
                } finally {
                    try {
                        log.put("endTime", System.currentTimeMillis());
                        log.put("duration", System.currentTimeMillis() - startTime);
                        if (partner != null) {
                            log.put("gsid", partner.gsid);
                            log.put("csid", partner.csid);
                        }
                        log.put("content", content.toString());
                        if (shouldLog()) {
                            SLog.w("sctxNetwork", "response", "fail", log.toString());
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Reached only after a parsed response or a null one (marked entityNull), so a
            // "success" record may describe an empty attempt.
            try {
                log.put("endTime", System.currentTimeMillis());
                log.put("duration", System.currentTimeMillis() - startTime);
                if (partner != null) {
                    log.put("gsid", partner.gsid);
                    log.put("csid", partner.csid);
                }
                log.put("content", content.toString());
                /**
                 * 部分接口不打log
                 */
                if (shouldLog()) {
                    SLog.i("sctxNetwork", "response", "success", log.toString());
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public Map<String, String> getParams() {
        // buildParams is called on each invocation, and the map it returns is changed in place
        // below.
        Map<String, String> dataMap = this.buildParams();
        if (dataMap == null || dataMap.size() <= 0) {
            return null;
        }

        // The test key replaces "key" only when the subclass already supplied one; it is never
        // added.
        if (!TextUtils.isEmpty(CoreConfig.testKey) && dataMap.containsKey("key")) {
            //测试环境使用测试环境的key
            if (!testKeyLogged) {
                SdkLogger.logDebug(isShareMode, getUri() + "使用测试环境key：" + CoreConfig.testKey, 
                    LogRecord.create(null, new CallLog(false, "AbstractBasicHandler", "getParams")));
                testKeyLogged = true;
            }
            dataMap.put("key", CoreConfig.testKey);
        }

        //使用产品方的productId
        if (!isBinary) {
            // cpProduct is added only for non-binary requests and never overrides a value the
            // subclass set.
            if (isShareMode) {
                if (!SCTXUtil.isBlankString(productId) && !dataMap.containsKey("cpProduct")) {
                    dataMap.put("cpProduct", productId);
                    SdkLogger.logDebug(isShareMode, getUri() + "使用传入的productId：" + productId, 
                        LogRecord.create(null, new CallLog(false, "AbstractBasicHandler", "getParams")));
                }
            } else {
                if (!SCTXUtil.isBlankString(driverProductId) && !dataMap.containsKey("cpProduct")) {
                    dataMap.put("cpProduct", driverProductId);
                    SdkLogger.logDebug(isShareMode, getUri() + "使用传入的司机方productId：" + driverProductId, 
                        LogRecord.create(null, new CallLog(false, "AbstractBasicHandler", "getParams")));
                }
            }
        }
        //添加时间戳和签名
        if (!dataMap.containsKey("ts") && !dataMap.containsKey("scode")) {
            String paramString = PayloadCodec.buildSignContent(dataMap);
            String ts = RequestUtil.getTimestamp();
            String scode = RequestUtil.generateScode(context, ts, paramString);
            dataMap.put("ts", ts);
            dataMap.put("scode", scode);
        }

        return dataMap;
    }

    @Override
    public byte[] getEntityBytes() {
        // With no entity bytes, binary requests carry their params in the URL query.
        return null;
    }

    @Override
    public String getSDKName() {
        return "sctx";
    }

    @Override
    public Map<String, String> getRequestHead() {
        // A new map per call, so buildDebugJson can add csid and drop X-INFO without touching real
        // requests.
        Map<String, String> maps = new HashMap<>(8);

        if (isBinary) {
            maps.put("Content-Type", "application/octet-stream");
        }

        maps.put("Accept-Encoding", "gzip");
        maps.put("User-Agent", "AMAP_SDK_Android_SCTX_5.3.0");
        maps.put("X-INFO", RequestUtil.getXInfo(context));
        maps.put("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", "5.3.0", "sctx"));
        maps.put("logversion", "2.1");
        return maps;
    }

    public String getQuery() {
        // Used only by buildDebugJson.
        return "";
    }

    /**
     * 获取请求的完整url
     */
    @Override
    public String getURL() {
        StringBuilder sb = new StringBuilder();
        appendBaseUrl(sb);

        String uri = getUri();
        if (!TextUtils.isEmpty(uri)) {
            sb.append(uri);
        }
        if (isBinary) {
            byte[] entity = getEntityBytes();
            Map<String, String> params = getParams();
            // Params go to the query only when there is no entity body; non-binary requests never
            // get a query string here.
            if (params != null && params.size() > 0 && (entity == null || entity.length == 0)) {
                sb.append("?");
                String paramString = encodeParams(params);
                sb.append(paramString);
            }
        }

        url = sb.toString();
        return url;
    }

    /**
     * 获取请求的debug json
     */
    public String buildDebugJson() {
        // Any error is swallowed, so a partly filled JSON may be returned.
        JSONObject jsonObject = new JSONObject();
        Map<String, String> params = null;
        try {
            params = getParams();

            jsonObject.put("query", getQuery());
            jsonObject.put("params", encodeParams(params));

            CopyOnWriteArrayList<String> shares = RouteProxy.getInstance().getShareApiUris();
            boolean isShareUri = UrlProxy.containsUri(getUri(), shares);
            if (isShareUri) {
                jsonObject.put("sourceFlag", "shareapi");
            }

            Map<String, String> headers = getRequestHead();
            // A fresh csid is generated for the debug output only.
            headers.put("csid", SCTXUtil.generateUuid());
            if (headers.size() > 0) {
                headers.remove("X-INFO");
                JSONObject headJson = new JSONObject();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    headJson.put(key, entry.getValue());
                }
                jsonObject.put("headers", headJson);
            }

            // getEntityBytes is null by default, so what body holds depends on CodecUtil's
            // handling of null.
            jsonObject.put("body", CodecUtil.encodeBytes(getEntityBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 拼装url前缀
     */
    private void appendBaseUrl(StringBuilder sb) {
        // The share base is used when forceShareApi is set or the uri is in RouteProxy's share
        // list. CoreConfig.useCustomUrl swaps in the configured base for either host.
        CopyOnWriteArrayList<String> shares = RouteProxy.getInstance().getShareApiUris();
        boolean isShareUri = UrlProxy.containsUri(getUri(), shares);
        String baseUrl = (this.forceShareApi || isShareUri)
                ? (CoreConfig.useCustomUrl ? CoreConfig.customShareApiUrl : "https://shareapi.amap.com/") :
                (CoreConfig.useCustomUrl ? CoreConfig.customTsApiUrl : "https://tsapi.amap.com/");
        sb.append(baseUrl);
    }


    public abstract String getUri();

    /**
     * 将返回的字节解析为结果
     */
    public V parseBytes(byte[] bytes) throws SctxException {
        try {
            // A null array throws here and is reported as a protocol error.
            String data = new String(bytes, "utf-8");
            // An empty body yields null without validation.
            if ("".equals(data)) {
                return null;
            }
            // Validator errors are SctxException and pass through unchanged; anything thrown by
            // parseString becomes the protocol error.
            ApiResponseValidator.checkResponse(context, data, getUri(), isShareMode);
            return parseString(data);
        } catch (SctxException e) {
            throw e;
        } catch (Throwable e) {
            throw new SctxException("协议解析错误 - ProtocolException");
        }
    }

    public abstract V parseString(String result) throws Throwable;

    public V getDefaultResult() {
        return null;
    }

    /**
     * Returning null or an empty map makes getParams return null, so no signature and no query
     * string are produced.
     */
    public abstract Map<String, String> buildParams();

    private boolean shouldLog() {
        // Calls getURL three times, each rebuilding the params and signature; track/upload,
        // forbid/info and userinfo/query requests are never logged.
        return !getURL().contains("track/upload") && !getURL().contains("forbid/info") && !getURL().contains("userinfo/query");
    }

    /**
     * Binary requests use makeBinaryRequest and others use makeRequest; protocolType 2 passes true
     * to either.
     */
    public HttpResponse doRequest(int protocolType, HttpRequestExecutor httpRequestExecutor, RequestListener requestListener) throws NetworkException2 {
        if (protocolType == 1) {
            if (isBinary) {
                return httpRequestExecutor.makeBinaryRequest(requestListener, false);
            } else {
                return httpRequestExecutor.makeRequest(requestListener, false);
            }
        } else if (protocolType == 2) {
            if (isBinary) {
                return httpRequestExecutor.makeBinaryRequest(requestListener, true);
            } else {
                return httpRequestExecutor.makeRequest(requestListener, true);
            }
        }
        return null;
    }

    /**
     * Returns null for a null map. Null values become empty strings, and the one-argument
     * URLEncoder.encode uses the platform default charset, so {a="1 2"} gives "a=1+2".
     */
    private String encodeParams(Map<String, String> params) {
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key));
                sb.append("=");
                sb.append(URLEncoder.encode(value));
            }
            return sb.toString();
        }
        return null;
    }

}

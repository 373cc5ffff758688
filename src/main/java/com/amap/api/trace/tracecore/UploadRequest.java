/*
 * HTTP request for one upload. It holds the URL, query parameters, JSON body and a switch for the
 * X-INFO header, and passes them to the base HttpRequest through its overridden getters.
 * UploadManager fills it through the setters before executing it.
 */
package com.amap.api.trace.tracecore;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import unnamed.HttpRequest;
import unnamed.RequestUtil;

public class UploadRequest extends HttpRequest {
    private String mUrl = "";

    /**
     * Returned unchanged by getParams. setParams stores the map it is given.
     */
    public Map<String, String> mParams = null;

    /**
     * Defaults to true, so a request sends X-INFO unless setNeedXInfo(false) is called before the
     * headers are built.
     */
    private boolean needXInfo = true;

    private String mDataStr;

    private Context mContext;

    public UploadRequest(Context context) {
        mContext = context;
    }

    /**
     * The body is the UTF-8 bytes of the data string. It is null when no data was set or encoding
     * fails.
     */
    @Override
    public byte[] getEntityBytes() {
        try {
            if (mDataStr != null) {
                return mDataStr.getBytes("UTF-8");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * Builds a new header map on each call. X-INFO is added only while needXInfo is true.
     */
    @Override
    public Map<String, String> getRequestHead() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Connection", "Keep-Alive");
        headers.put("Accept-Encoding", "gzip");
        headers.put("User-Agent", "AMAP_Location_Trace_SDK_Android 1.0.0");
        if (needXInfo) {
            headers.put("X-INFO", RequestUtil.getXInfo(mContext));
        }
        return headers;
    }

    @Override
    public String getURL() {
        return mUrl;
    }

    /**
     * 设置URL
     *
     * @param url
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 设置数据
     *
     * @param dataStr
     */
    public void setData(String dataStr) {
        mDataStr = dataStr;
    }

    /**
     * 设置参数
     */
    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    /**
     * 设置是否需要x-info
     *
     * @param needXInfo
     */
    public void setNeedXInfo(boolean needXInfo) {
        this.needXInfo = needXInfo;
    }

}

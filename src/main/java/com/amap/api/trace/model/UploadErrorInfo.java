/*
 * Mutable upload result, filled through setters and rendered as JSON.
 */
package com.amap.api.trace.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传结果：错误码（10000 为成功）、错误信息与详情
 */
public class UploadErrorInfo {
    private int errorCode;
    private String errorMsg;
    private String errorDetail;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /**
     * Writes errorCode, errorMsg and errorDetail; errorCode stays 0 until it is set, and a null
     * message or detail is left out because org.json removes keys put with null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", errorCode);
            json.put("errorMsg", errorMsg);
            json.put("errorDetail", errorDetail);
        } catch (JSONException e) {
            // The failure is only logged; the caller still gets the partly filled object.
            e.printStackTrace();
        }
        return json;
    }
}

package com.amap.api.trace;

import com.amap.api.trace.model.UploadErrorInfo;

/**
 * 轨迹采集与上传结果回调
 */
public interface UploadListener {
    /**
     * 定位失败
     */
    void onLocationFail(int code, String info, String detail);

    /**
     * 一次上传结束
     *
     * @param errorType   0 成功，1 网络或内部错误，2 服务端返回错误
     * @param dataType    1 车辆信息，2 订单信息
     * @param requestJson 上传的数据
     * @param errorInfo   错误信息
     */
    void onUploadFinished(int errorType, int dataType, String requestJson, UploadErrorInfo errorInfo);
}

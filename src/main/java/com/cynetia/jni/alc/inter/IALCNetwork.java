package com.cynetia.jni.alc.inter;

/**
 * ALC联网协议
 */
public interface IALCNetwork {
    /**
     * 取消某个请求
     *
     * @param taskId 任务id
     */
    void cancel(String taskId);

    /**
     * 直接发出网络请求
     *
     * @param url  请求地址
     * @param data 请求体参数
     */
    String requestSynchronous(String url, String data);

    /**
     * 发送请求
     *
     * @param fileType 文件类型
     * @param url      上传到alc平台的url
     * @param data     请求体参数
     * @return taskId
     */
    String sendRequest(int fileType, String url, String data);
}

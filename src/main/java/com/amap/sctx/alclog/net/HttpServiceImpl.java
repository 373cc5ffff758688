/*
 * Takes HTTP requests whose body carries log text and uploads them as log records on a background
 * thread. sendHttp gives each call a new id from an AtomicInteger counter shared across threads
 * and returns that id at once. For a request with a body, it queues sendLog on TaskExecutor.
 * sendLog builds an UploadQuery from the body and device identifiers through getALCUploadQuery,
 * then runs LogUploader synchronously on the worker thread and logs the outcome. The remaining
 * interface methods return fixed values (-1 or an empty string) or do nothing.
 */
package com.amap.sctx.alclog.net;

import com.amap.location.support.icecream.MD5Util;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.alclog.util.ALCLogUtils;
import com.amap.sctx.request.alclog.upload.LogUploader;
import com.amap.sctx.request.alclog.upload.UploadQuery;
import com.amap.sctx.request.Response2;
import com.amap.sctx.utils.TaskExecutor;
import com.cynetia.log.SLog;
import com.cynetia.log.SRLog;
import com.cynetia.network.api.http.IHttpService;
import com.cynetia.network.api.http.body.RequestBinaryBody;
import com.cynetia.network.api.http.callback.Callback;
import com.cynetia.network.api.http.callback.DownloadCallback;
import com.cynetia.network.api.http.request.AosRequest;
import com.cynetia.network.api.http.request.DownloadRequest;
import com.cynetia.network.api.http.request.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpServiceImpl implements IHttpService {
    /**
     * Counter behind createReqId; it starts at 0, so the first id handed out is 1, and
     * incrementAndGet keeps ids distinct across concurrent callers.
     */
    private final AtomicInteger mReqId = new AtomicInteger(0);

    @Override
    public int sendHttp(final HttpRequest request, final Callback callback) {
        // The id is taken before validation, so a rejected request still consumes an id and gets
        // it back.
        final int reqId = createReqId();
        if (request == null || request.getBody() == null) {
            SRLog.e("sctxSLog", "sendLog", "sendLogFailRetryIO", "request is null || request.getBody() is null");
            return reqId;
        }
        SLog.i("sctxSLog", "sendLog", "startSendLog", "");
        // The upload runs on the executor, so sendHttp returns without waiting; the callback and
        // id go to LogUploader and are not invoked here.
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                sendLog(request, callback, reqId);
            }
        });
        return reqId;
    }

    @Override
    public int sendAos(AosRequest request, Callback callback) {
        return -1;
    }

    @Override
    public int download(DownloadRequest request, DownloadCallback callback) {
        return -1;
    }

    @Override
    public void cancel(int reqId) {

    }

    @Override
    public String getHost(String servicePrefix) {
        return "";
    }

    private void sendLog(HttpRequest request, Callback callback, int reqId) {
        try {
            LogUploader logUploader = new LogUploader(SCTXConfig.getApplicationContext(), getALCUploadQuery(request), callback, reqId);
            // executeSync blocks this worker thread until the upload completes.
            Response2 response = logUploader.executeSync();
            // An errorCode of 10000 is logged as success; any other code is logged with its
            // message.
            if (response.errorCode == 10000) {
                SLog.i("sctxSLog", "sendLog", "sendLogSuccess", "nativeCode : " + reqId);
            } else {
                SRLog.e("sctxSLog", "sendLog", "sendLogFail", "errorCode:" + response.errorCode + "| errorMessage : " + response.errorMessage);
            }
        } catch (Exception e) {
            // Exceptions thrown while building the query or uploading, including the cast and the
            // UTF-8 decode, end here and do not leave the executor task.
            SRLog.e("sctxSLog", "sendLog", "sendLogFailRetryIO", "Exception : " + ALCLogUtils.getExceptionMessage(e));
        }
    }

    private int createReqId() {
        return mReqId.incrementAndGet();
    }

    private UploadQuery getALCUploadQuery(HttpRequest request) throws UnsupportedEncodingException {
        String deviceId = SCTXConfig.getDeviceId(SCTXConfig.getApplicationContext());
        String adiu = SCTXConfig.getAdiu();
        UploadQuery uploadQuery = new UploadQuery();
        uploadQuery.setAdiu(adiu);//adiu
        uploadQuery.setLogType(0);//日志类型，暂时填0
        uploadQuery.setDiu(deviceId);//deviceid
        uploadQuery.setEnv("android");//android填写android iphone填写ios
        // Upload time and timestamp come from two separate clock reads, so they can differ
        // slightly.
        uploadQuery.setUploadTime(System.currentTimeMillis());//创建的时间
        uploadQuery.setImei(deviceId);//唯一id
        uploadQuery.setTimestamp(System.currentTimeMillis());//请求时的时间戳
        uploadQuery.setUid(adiu);//用户id，暂时填adiu
        uploadQuery.setChannel("cynetia.sctxsdk");//包名
        uploadQuery.setVersion("5.3.0");//version
        uploadQuery.setMode("3");//传这个字段即可
        // This runs on the executor, so the id recorded is the worker thread's, not the caller's.
        uploadQuery.setTid(String.valueOf(Thread.currentThread().getId()));//线程id
        // The body must be a RequestBinaryBody; any other body type throws ClassCastException,
        // which sendLog catches.
        byte[] data_byte = ((RequestBinaryBody) request.getBody()).getData();
        String content = new String(data_byte, "utf-8");
        // The MD5 is taken over the decoded string that is also sent as content, so the hash and
        // the content always match.
        uploadQuery.setMd5(MD5Util.MD5(content));//content的md5值
        uploadQuery.setContent(content);//content内容
        return uploadQuery;
    }
}

/*
 * Runs each road-event report on a background pool. If the report has a picture file small enough
 * to send, the task gets upload credentials from the server, either fresh or reused from a cache.
 * It then PUTs the picture to object storage through ResUploadTools. Finally it sends the event,
 * with the picture URL when one was obtained, as a FeedbackRequest. The last credential response
 * is kept in a field shared by all tasks.
 */
package com.amap.api.feedback.core;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.feedback.core.network.ResUploadTools;
import com.amap.api.feedback.core.network.request.FeedbackRequest;
import com.amap.api.feedback.core.network.request.OSSPolicyRequest;
import com.amap.api.feedback.core.network.response.OSSPolicyResponse;
import com.amap.api.feedback.model.TrafficAbnormalInfo;
import com.amap.api.feedback.utils.FeedbackConstant;
import com.amap.sctx.utils.SCTXUtil;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

import unnamed.HttpRequestExecutor;
import unnamed.HttpResponse;

public class FeedbackManager {
    private Context mContext;
    private ThreadPoolExecutor mThreadPoolExecutor;
    private OSSPolicyResponse mLastPolicyResponse;
    private ThreadFactory mThreadFac = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("AMFeedbackThread");
            return thread;
        }
    };

    public FeedbackManager(Context context) {
        mContext = context;
    }

    /**
     * The pool is created on first use from the constants, and the same pool is returned after
     * that. Once its queue is full and it has reached MAX_POOL_SIZE threads, ThreadPoolExecutor's
     * default policy rejects new tasks with RejectedExecutionException.
     */
    private ThreadPoolExecutor getThreadPoolExecutor() {
        if (mThreadPoolExecutor == null) {
            BlockingQueue<Runnable> threadQueue = new ArrayBlockingQueue<>(FeedbackConstant.QUEUE_LENGTH);
            mThreadPoolExecutor = new ThreadPoolExecutor(FeedbackConstant.CORE_POOL_SIZE, FeedbackConstant.MAX_POOL_SIZE, FeedbackConstant.KEEP_ALIVE_TIME, FeedbackConstant.TIME_UNIT, threadQueue, mThreadFac);
        }
        return mThreadPoolExecutor;
    }

    private boolean isFeedbackSuc(byte[] result) {
        try {
            String resultStr = new String(result, "utf-8");
            JSONObject jsonObject = new JSONObject(resultStr);
            // A missing errcode counts as 0, so the result is judged only by comparing that
            // default or the real value with ERROR_CODE_OK.
            if (jsonObject.optInt("errcode", 0) == FeedbackConstant.ERROR_CODE_OK) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }
    /**
     * Returns null on a non-OK errcode or on any decoding failure. The data field is a hex string;
     * it is turned into bytes, decrypted, and read as a second JSON object that holds the
     * credential fields.
     */
    private OSSPolicyResponse parsePolicyResult(byte[] result) {
        JSONObject jsonObject;
        OSSPolicyResponse response;
        try {
            String resultStr = new String(result, "utf-8");
            jsonObject = new JSONObject(resultStr);
            if (jsonObject.optInt("errcode", 0) != FeedbackConstant.ERROR_CODE_OK) {
                return null;
            }
            String resultData = jsonObject.optString("data");
            byte[] encryptResult = SCTXUtil.decryptPayload(SCTXUtil.hexStringToBytes(resultData));
            resultStr = new String(encryptResult, "utf-8");
            jsonObject = new JSONObject(resultStr);

            response = new OSSPolicyResponse();
        } catch (Throwable e) {
            return null;
        }
        // optString returns an empty string for missing keys, so a decoded object with absent
        // fields still gives a response whose fields are empty strings.
        try {
            response.setAccessKeyID(jsonObject.optString("ak"));
            response.setAccessKeySecret(jsonObject.optString("sk"));
            response.setSecurityToken(jsonObject.optString("token"));
            response.setExpiration(jsonObject.optString("expiration"));
            response.setBucket(jsonObject.optString("bucket"));
            response.setEndPoint(jsonObject.optString("endPoint"));
            return response;
        } catch (Throwable e) {
            return response;
        }
    }

    /**
     * Returns at once; all network work runs on a pool thread. Any exception inside the task stops
     * that report, and it is only printed.
     */
    public void reportRoadEvent(final TrafficAbnormalInfo trafficAbnormalInfo) {
        getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequestExecutor client = HttpRequestExecutor.getInstance(false);
                    //上传图片
                    String ossUrl = null;
                    String picPath = trafficAbnormalInfo.getPicPath();
                    if (!TextUtils.isEmpty(picPath)) {
                        File file = new File(picPath);
                        // Missing files, directories and files larger than PIC_SIZE are skipped
                        // without error; the event is then sent without picUrl.
                        if (file.exists() && file.isFile() && file.length() <= FeedbackConstant.PIC_SIZE) {
                            OSSPolicyResponse response;
                            // The cached credentials are reused only while their parsed expiration
                            // is greater than (TOKEN_BUFFER + now in ms) / TOKEN_DIVISOR. An
                            // expiration that is not numeric throws NumberFormatException, and the
                            // outer catch then drops the whole report, including the event
                            // request.
                            if (mLastPolicyResponse != null && Long.valueOf(mLastPolicyResponse.getExpiration()).longValue() > (FeedbackConstant.TOKEN_BUFFER + System.currentTimeMillis()) / FeedbackConstant.TOKEN_DIVISOR) {
                                response = mLastPolicyResponse;
                            } else {
                                HttpResponse ossResult = client.makeRequest(new OSSPolicyRequest(mContext), false);
                                response = parsePolicyResult(ossResult.data);
                                // A null parse result is cached as well, so the next report
                                // fetches again.
                                mLastPolicyResponse = response;
                            }
                            if (response != null && !TextUtils.isEmpty(trafficAbnormalInfo.getPicPath())) {
                                ossUrl = ResUploadTools.uploadFile(trafficAbnormalInfo.getPicPath(), response.getBucket(), response.getEndPoint(),
                                        response.getAccessKeyID(), response.getAccessKeySecret(), response.getSecurityToken());
                            }
                        }
                    }
                    // The event is sent whether the upload worked or not; ossUrl stays null if no
                    // picture was uploaded.
                    FeedbackRequest request = new FeedbackRequest(mContext);
                    request.init(trafficAbnormalInfo, ossUrl);
                    HttpResponse feedbackResult = client.makeBinaryRequest(request, false);
                    isFeedbackSuc(feedbackResult.data);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

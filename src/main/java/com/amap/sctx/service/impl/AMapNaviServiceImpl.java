/*
 * Adapts the navigation service interface. Listener registration and removal are forwarded to the
 * NaviServiceManager singleton, and sound playback results are logged as a small JSON summary.
 */
package com.amap.sctx.service.impl;

import android.text.TextUtils;

import com.amap.sctx.service.interfaces.IAMapNaviService;
import com.amap.sctx.service.interfaces.SCTXAMapNaviListener;
import com.cynetia.log.SLog;
import com.cynetia.log.SRLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AMap自带的导航服务的具体实现类
 */
public class AMapNaviServiceImpl implements IAMapNaviService {
    /**
     * 添加AMap自带的导航服务的回调
     *
     * @param listener AMap自带的导航服务回调
     */
    @Override
    public void addAMapNaviListener(SCTXAMapNaviListener listener) {
        NaviServiceManager.getInstance().addAMapNaviListener(listener);
    }

    /**
     * 回调播报结果
     */
    @Override
    public void onNaviSoundPlayResult(boolean success, String text, String taskId, String soundId) {
        // text is put without a check, while taskId and soundId are added only when non-empty, so
        // the log line lists just the ids that exist.
        JSONObject extArgs = new JSONObject();
        try {
            extArgs.put("text", text);
            if (!TextUtils.isEmpty(taskId)) {
                extArgs.put("taskId", taskId);
            }

            if (!TextUtils.isEmpty(soundId)) {
                extArgs.put("soundId", soundId);
            }
        } catch (JSONException e) {
        }

        // A success goes to the info log through SLog and a failure to the error log through
        // SRLog, both under the sctxPlayTTS tag.
        if (success) {
            SLog.i("sctxPlayTTS", "success", extArgs.toString());
        } else {
            SRLog.e("sctxPlayTTS", "error", extArgs.toString());
        }

    }

    /**
     * 移除AMap自带的导航服务的回调
     *
     * @param listener AMap自带的导航服务回调
     */
    @Override
    public void removeAMapNaviListener(SCTXAMapNaviListener listener) {
        NaviServiceManager.getInstance().removeAMapNaviListener(listener);
    }
}

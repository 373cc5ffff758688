/*
 * Declares a singleton-marked service that registers and removes navigation listeners and takes a
 * navigation sound play result.
 */
package com.amap.sctx.service.interfaces;

public interface IAMapNaviService extends ISingletonService {
    void onNaviSoundPlayResult(boolean value, String text, String logPackageName, String appName);

    /**
     * 注册AMapNaviListener的监听器
     */
    void addAMapNaviListener(SCTXAMapNaviListener listener);

    /**
     * 注销AMapNaviListener的监听器
     */
    void removeAMapNaviListener(SCTXAMapNaviListener listener);
}

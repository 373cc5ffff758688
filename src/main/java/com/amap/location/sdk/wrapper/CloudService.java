/*
 * Creates one shared cloud requester on the first init call, registers a listener on the given
 * looper that forwards each cloud change to CloudChangeHandler, and starts polling; start and stop
 * then only resume or pause that requester, and both do nothing before init.
 */
package com.amap.location.sdk.wrapper;

import com.amap.location.sdk.cloud.CloudChangeHandler;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.cloud.IAmapCloudListener;
import com.amap.location.support.cloud.LocationCloudRequester;
import com.amap.location.support.handler.AmapLooper;

/**
 * 云控服务
 * 异步拉取云控指令，并在变化时进行回调
 */
public class CloudService {

    /**
     * Stays null until init; once set, later init calls return at once, so the highFrequency flag
     * and looper of the first call stay in effect.
     */
    private static volatile LocationCloudRequester cloudRequester = null;

    // 启动
    public static void init(boolean highFrequency, AmapLooper amapLooper) {
        if (cloudRequester != null) {
            return;
        }
        cloudRequester = new LocationCloudRequester(highFrequency, amapLooper);

        AmapCloudManager.getInstance().addListener(new IAmapCloudListener(null) {
            @Override
            public void notifyChange() {
                CloudChangeHandler.onCloudChange();
            }
        }, amapLooper);

        cloudRequester.start();
    }

    // 结束
    public static void stop() {
        if (cloudRequester != null) {
            cloudRequester.stop();
        }
    }

    // 开启
    public static void start() {
        if (cloudRequester != null) {
            cloudRequester.start();
        }
    }
}

package com.amap.location.gnss;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.util.FileUtils;

/**
 * The 3DMA side of the scheduler: loads the native 3D building model from {@code <inner>/gnss/3dma} on
 * the algorithm thread and keeps the latest fix (chip or network) as the reference for 3DMA solutions.
 */
public class FusionAlgo {
    private volatile boolean ready;
    private volatile AmapLocation lastLocation;

    public FusionAlgo(AmapLooper looper) {
        AmapContext.getHandlerThreadManager().createHandler(looper, null).post(new Runnable() {
            @Override
            public void run() {
                INativeAbility core = AmapContext.getNativeAbility();
                ready = core != null && core.init3DMA(FileUtils.getInnerStoragePath() + "/gnss/3dma") == 1;
            }
        });
    }

    public boolean isReady() {
        return ready && lastLocation != null;
    }

    public AmapLocation getResult() {
        return lastLocation;
    }

    public void updateLocation(AmapLocation location) {
        if (location != null) {
            lastLocation = location;
        }
    }
}

/*
 * Reports a hit when the target package cannot be looked up, taking its absence as the signal. A
 * successful lookup leaves the result empty.
 */
package com.amap.location.sdk.discern.rule;

import android.content.pm.PackageManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.AbstractDiscern;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.signal.impl.proxy.LocationManagerProxy;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

public class SelfAppDiscern extends AbstractDiscern {
    public SelfAppDiscern(AmapLooper looper, int code, int level) {
        super(looper, code, level);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        try {
            // Only the exception matters; the returned info is unused.
            LocationManagerProxy.getInstance().getApplicationInfo(DiscernConfig.targetPackage, 8192);
        } catch (PackageManager.NameNotFoundException nameE) {
            // Only a not-found error counts as a hit; any other error is reported but leaves the
            // result empty.
            fillResult(result, 100, "no self");
            UpTunnel.reportBlockData(102143, ("getApplicationInfo:" + nameE.getMessage()).getBytes());
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143, ("SelfDiscern:" + e.getMessage()).getBytes());
        }
        return result;
    }
}

/*
 * Looks up the target package and reports a hit when the calling uid from CallerInfo differs from
 * that package's uid. If the package cannot be found, the check makes no decision and returns an
 * empty result, unlike SelfAppDiscern, which treats the same case as a hit.
 */
package com.amap.location.sdk.discern.rule;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.AbstractDiscern;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.sdk.discern.caller.CallerInfo;
import com.amap.location.signal.impl.proxy.LocationManagerProxy;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

public class UidDiscern
        extends AbstractDiscern {
    public UidDiscern(AmapLooper looper, int code, int level) {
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
            ApplicationInfo info = null;
            try {
                info = LocationManagerProxy.getInstance().getApplicationInfo(DiscernConfig.targetPackage, 8192);
            } catch (PackageManager.NameNotFoundException e) {
                UpTunnel.reportBlockData(102143, ("getApplicationInfo:" + e.getMessage()).getBytes());
            }
            // A failed lookup leaves info null, so no uid comparison is made and the result stays
            // empty.
            if (info != null) {
                int uid = CallerInfo.getUid();

                // Any uid other than the package's own counts as a hit, with an empty message.
                if (uid != info.uid)
                    fillResult(result, 100, "");
            }
        } catch (Exception e) {
            // Errors from CallerInfo or the lookup are reported and end as a miss.
            UpTunnel.reportBlockData(102143, ("uid:" + e.getMessage()).getBytes());
        }
        return result;
    }
}

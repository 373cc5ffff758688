/*
 * Reports a hit when any installed package matches one of the configured package names. With no
 * names configured it returns an empty result marked "no pkg". The first match found ends the
 * search, and the matched name becomes the result message.
 */
package com.amap.location.sdk.discern.rule;

import android.content.pm.PackageInfo;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.AbstractDiscern;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.signal.impl.proxy.LocationManagerProxy;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import java.util.List;

public class AppInstalledDiscern extends AbstractDiscern
{
    public AppInstalledDiscern(AmapLooper looper, int code, int level)
    {
        super(looper, code, level);
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public VALocationResult discern(Location location)
    {
        VALocationResult result = new VALocationResult();
        try
        {
            if ((DiscernConfig.packages == null) || (DiscernConfig.packages.length == 0))
            {
                result.msg = "no pkg";
                return result;
            }
            List<PackageInfo> pkgs = LocationManagerProxy.getInstance().getInstalledPackages(128);
            // The installed list is the outer loop, so the reported name is the first installed
            // package in list order that is also configured.
            for (PackageInfo p : pkgs)
            {
                for (String str : DiscernConfig.packages)
                {
                    if (p.packageName.equals(str))
                    {
                        // Full confidence; the message carries the matched package name.
                        fillResult(result, 100, str);
                        return result;
                    }
                }
            }
        }
        catch (Exception e)

        {
            // On any error, including a null package list, the result is returned as a miss and
            // the error is reported.
            ALLog.d(e);
            UpTunnel.reportBlockData(102143, ("app:" + e.getMessage()).getBytes());
        }
        return result;
    }
}

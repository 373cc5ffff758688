/*
 * Reports a hit when any package name from CallerInfo does not contain the target package name. A
 * null list gives an empty result, and errors are reported and also end as a miss.
 */
package com.amap.location.sdk.discern.rule;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.AbstractDiscern;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.sdk.discern.caller.CallerInfo;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import java.util.List;

public class UidPkgDiscern extends AbstractDiscern
{
    public UidPkgDiscern(AmapLooper looper, int code, int level)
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
            List<String> ps = CallerInfo.getPackages();
            if (ps != null)
            {
                for (String p : ps)
                {
                    // This is a substring test, so any name that contains the target name passes,
                    // not only an exact match.
                    if (!p.contains(DiscernConfig.targetPackage))
                    {
                        // Each non-matching name overwrites the message, so the last one wins; for
                        // list ["x.a", "x.b"] with neither matching, msg ends as "x.b".
                        fillResult(result, 100, p);
                    }
                }
            }
        }
        catch (Exception e)
        {
            UpTunnel.reportBlockData(102143, ("UidPkg:" + e.getMessage()).getBytes());
        }
        return result;
    }
}

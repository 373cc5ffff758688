/*
 * Checks whether the system's last-known fix for the network provider reports a different provider
 * name, and passes 100 to fillResult when it does. Without fine-location permission it returns
 * early with only a message set; onStart and onStop are empty.
 */
package com.amap.location.sdk.verify.basic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.LocationManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.AbstractDiscern;
import com.amap.location.signal.impl.proxy.LocationManagerProxy;
import com.amap.location.signal.impl.util.PermissionUtil;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

public class NetworkProviderCheck extends AbstractDiscern {

    public NetworkProviderCheck(AmapLooper amapLooper, int requestTime,int priority) {
        super(amapLooper, requestTime,priority);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }


    @SuppressLint("MissingPermission")
    @Override
    public VALocationResult discern(Location location) {
        VALocationResult ret = new VALocationResult();
        //增加权限检测
        if(!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
            // The result carries only this message, and no location lookup is attempted.
            ret.msg = "va: no loc permission";
            return ret;
        }
        try {
            android.location.Location nlpLocation = LocationManagerProxy.getInstance().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Both checks are needed: a null fix leaves the result empty, and only a fix whose
            // provider string differs from the network provider name counts. A null provider
            // string would throw here and reach the catch below.
            if (nlpLocation != null && !nlpLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                fillResult(ret, 100, "");
                return ret;
            }
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143, ("nlp:" + e.getMessage()).getBytes());
        }
        return ret;
    }
}

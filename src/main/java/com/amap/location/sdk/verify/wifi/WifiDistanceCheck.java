/*
 * Compares the current location with the latest network-based fix from the Wi-Fi locator and
 * scores the gap in steps. onStart subscribes a listener at a 3000 interval on the check's looper
 * and onStop removes it; the listener's callback is empty, and discern reads the last stored
 * network fix instead.
 */
package com.amap.location.sdk.verify.wifi;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.support.util.GeoUtils;
import com.amap.location.sdk.discern.AbstractDiscern;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

public class WifiDistanceCheck extends AbstractDiscern {

    private NetworkLocationListener locationListener = new NetworkLocationListener(512) {
        @Override
        public void onLocationChanged(AmapLocationNetwork amapLocationNetwork, AmapFps amapFps) {
        }
    };

    public WifiDistanceCheck(AmapLooper amapLooper, int requestTime, int priority) {
        super(amapLooper, requestTime,priority);
    }

    @Override
    public void onStart() {
        locationListener.setInterval(3000);
        AmapContext.getNetworkLocator().requestLocationUpdates(locationListener, false, looper);
    }

    @Override
    public void onStop() {
        AmapContext.getNetworkLocator().removeUpdates(locationListener);
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult ret = new VALocationResult();
        try{
            // Wi-Fi off gives code -3 and a missing network fix gives code 9, each returned before
            // any distance is computed.
            if(!AmapContext.getSignalManager().getWifi().isWifiEnabled()){
                ret.code = -3;
                return ret;
            }

            Location wifiLoc = AmapContext.getNetworkLocator().getLastAmapLocationNetwork();
            if(wifiLoc == null){
                ret.code = 9;
                return ret;
            }

            // The distance is truncated to int before the thresholds, so 200.9 becomes 200 and
            // scores nothing.
            int dis =(int) GeoUtils.distance(wifiLoc.getLatitude(),wifiLoc.getLongitude(),location.getLatitude(),location.getLongitude());
            // Thresholds are exclusive: 1200 gives 60, 750 gives 40, 300 gives 20, and 200 or less
            // leaves the result unscored.
            if(dis > 1000){
                fillResult(ret, 60,"");
            }else if(dis > 500){
                fillResult(ret, 40,"");
            }else if(dis > 200){
                fillResult(ret, 20,"");
            }

            // Every scored case also records the distance, the network fix's longitude, latitude
            // and accuracy, and the current location's type and UTC time, comma-separated.
            if(dis > 200){
                ret.msg = dis + "," + wifiLoc.getLongitude()+","+wifiLoc.getLatitude()+","+wifiLoc.getAccuracy()
                        +","+location.getType()+","+location.getLocationUtcTime();
            }
        }catch (Exception e){
            // String.valueOf turns a null exception message into the text null rather than
            // throwing.
            UpTunnel.reportBlockData(102143,String.valueOf(e.getMessage()).getBytes());
        }
        return ret;
    }
}

/*
 * Robolectric tests for device-facing parts. They check that network reachability follows
 * connectivity broadcasts and that the location manager turns platform GPS fixes into AMapLocation
 * callbacks and keeps the last one. They also check that the navigation service hands
 * route-calculation callbacks to registered listeners. The network helper fakes the active
 * network, broadcasts CONNECTIVITY_ACTION and idles the main looper so receivers run before the
 * asserts.
 */
package com.amap.sctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.alclog.net.NetworkReachability;
import com.amap.sctx.cloudconfig.CloudConfigPrefs;
import com.amap.sctx.location.LocationManager;
import com.amap.sctx.service.SCTXServiceManager;
import com.amap.sctx.service.interfaces.IAMapNaviService;
import com.amap.sctx.service.interfaces.SCTXAMapNaviListener;
import com.cynetia.network.api.support.reachability.INetworkStatusChangeListener;
import com.cynetia.network.api.support.reachability.NetworkStatus;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SctxDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a connected NetworkInfo of the given type and subtype as the active network, then
     * announces the change.
     */
    private void network(int type, int subType) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangesReachTheStatusListeners() {
        List<NetworkStatus> seen = new CopyOnWriteArrayList<>();
        // The listener keeps only the new status, so the last entry is the latest change.
        INetworkStatusChangeListener listener = (old, now) -> seen.add(now);
        NetworkReachability reachability = new NetworkReachability();
        reachability.addNetworkStatusChangeListener(listener);

        network(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(NetworkStatus.WIFI, reachability.getNetworkStatus());
        assertEquals(NetworkStatus.WIFI, seen.get(seen.size() - 1));

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // A mobile network with LTE subtype is reported as G4.
        assertEquals(NetworkStatus.G4, reachability.getNetworkStatus());
        assertEquals(NetworkStatus.G4, seen.get(seen.size() - 1));
        reachability.removeNetworkStatusChangeListener(listener);
    }

    @Test
    public void deviceFixesReachCallbacksAndTheLastOneIsKept() {
        // Fine location is granted first, so starting location updates can register with the
        // platform.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<AMapLocation> fixes = new CopyOnWriteArrayList<>();
        // the manager is process-wide: start from one made for this test's application
        LocationManager.getInstance(app).destroy();
        LocationManager locations = LocationManager.getInstance(app);
        locations.addListener(fixes::add);
        locations.startLocation();

        // The fix carries the current wall time and elapsed realtime, as a real GPS fix would.
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow delivers the fix to registered platform listeners, and idling runs the
        // resulting callbacks.
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fixes.size());
        assertEquals(116.4, fixes.get(0).getLongitude(), 1e-9);
        // A fix from the GPS provider is reported as a GPS-type location.
        assertEquals(AMapLocation.LOCATION_TYPE_GPS, fixes.get(0).getLocationType());
        locations.stopLocation();
        // After stopping, the last fix is kept as "latitude,longitude".
        assertEquals("39.9,116.4", CloudConfigPrefs.getLastLocationKey());
        // The manager is destroyed so this test's instance does not carry into later tests.
        locations.destroy();
    }

    @Test
    public void navigationCallbacksReachTheServiceListeners() throws Exception {
        IAMapNaviService service = SCTXServiceManager.getService(IAMapNaviService.class);
        // The service manager returns one shared instance per interface.
        assertSame(service, SCTXServiceManager.getService(IAMapNaviService.class));
        List<Object[]> calls = new CopyOnWriteArrayList<>();
        // A dynamic proxy implements every callback by recording its name and first argument, so
        // the test needs no listener class.
        SCTXAMapNaviListener listener = (SCTXAMapNaviListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SCTXAMapNaviListener.class}, (proxy, m, args) -> {
                    if (m.getDeclaringClass() == Object.class) {
                        // Object methods are answered directly, so the service can compare and
                        // hash the listener without the call reaching the recording list.
                        return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "l";
                    }
                    calls.add(new Object[]{m.getName(), args == null ? null : args[0]});
                    return null;
                });
        service.addAMapNaviListener(listener);
        try {
            AMapNavi navi = AMapNavi.getInstance(app);
            navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(39.90, 116.40)),
                    Collections.singletonList(new NaviLatLng(39.91, 116.40)), null, 0);
            long end = System.currentTimeMillis() + 5000;
            AMapCalcRouteResult result = null;
            // Polls for up to 5 s for an onCalculateRouteSuccess call carrying a result.
            while (result == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Object[] c : calls) {
                    if (c[0].equals("onCalculateRouteSuccess") && c[1] instanceof AMapCalcRouteResult) {
                        result = (AMapCalcRouteResult) c[1];
                    }
                }
                Thread.sleep(10);
            }
            assertEquals(0, result.getErrorCode());
        } finally {
            // The listener is removed and the navi singleton destroyed even when the test fails,
            // so later tests start without them.
            service.removeAMapNaviListener(listener);
            AMapNavi.destroy();
        }
    }
}

package com.amap.api.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.col.nightmode.NaviFlags;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.core.AMapNaviSupport;
import com.amap.api.navi.core.network.NetworkConfig;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NaviSessionTest {
    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private AMapNavi navi;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        navi = AMapNavi.getInstance(app);
        navi.addAMapNaviListener(recorder(MyNaviListener.class, AMapNaviDriveListener.class));
    }

    @After
    public void tearDown() {
        AMapNavi.destroy();
    }

    /** A listener of the given types that records each call: method name, then the arguments. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, Class<?>... more) {
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), types, (proxy, m, args) -> {
            switch (m.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "recorder";
                default:
                    Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                    call[0] = m.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    calls.add(call);
                    return null;
            }
        });
    }

    private Object[] last(String name) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i)[0].equals(name)) {
                    return calls.get(i);
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (the engine's observer thread posts to it). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private void awaitCall(String name) throws InterruptedException {
        await(() -> last(name) != null);
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(10f);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private void gps(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix(lat, lon));
    }

    @Test
    public void driveRouteIsGuidedFromGpsFixesToArrival() throws Exception {
        assertNotNull(AMapNaviSupport.mAMapNaviCore);
        List<NaviLatLng> ways = Collections.singletonList(new NaviLatLng(39.905, 116.40));
        assertTrue(navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(39.90, 116.40)),
                Collections.singletonList(new NaviLatLng(39.91, 116.40)), ways, 0));
        awaitCall("onCalculateRouteSuccess");
        assertEquals(1112, navi.getNaviPath().getAllLength(), 2);
        assertEquals(1, navi.getNaviPath().getWayPoint().size());

        assertTrue(navi.startNavi(1));
        awaitCall("onStartNavi");
        gps(39.906, 116.4001);
        await(() -> last("onNaviInfoUpdate") != null && last("onArrivedWayPoint") != null);
        NaviInfo info = (NaviInfo) last("onNaviInfoUpdate")[1];
        assertEquals(445, info.getPathRetainDistance(), 3);
        assertEquals(0, last("onArrivedWayPoint")[1]);
        assertEquals(39.906, navi.getNaviPath() == null ? 0 : ((com.amap.api.navi.model.AMapNaviLocation)
                last("onLocationChange")[1]).getCoord().getLatitude(), 1e-6);

        gps(39.91, 116.40);
        awaitCall("onArriveDestination");
        assertEquals(-1, navi.getNaviState());
        assertTrue(((String) last("onGetNavigationText")[1]).startsWith("到达目的地"));

        navi.setUseInnerVoice(true);
        AMapNavi.destroy();
        assertNull(AMapNaviSupport.mAMapNaviCore);
        assertFalse(NaviFlags.useInnerVoice);
    }
}

/*
 * Runs drive or walk route planning through RouteSearch on one static single-thread executor
 * shared by every instance. Requests from all instances therefore run one at a time, in submission
 * order. The callback is read when a task starts, not when it is queued, and it is called on that
 * worker thread.
 */
package com.amap.sctx.request.route;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plans a drive or walk route for display through the search SDK, off the caller's thread, and hands the result to
 * its callback (null when planning failed).
 */
public class RouteRequester {
    private final RouteSearch routeSearch;
    /**
     * A daemon thread, so a queued route task does not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RouteRequester");
        t.setDaemon(true);
        return t;
    });
    private volatile RouteCallback callback;

    public RouteRequester(Context context) {
        routeSearch = new RouteSearch(context);
    }

    public void setCallback(RouteCallback callback) {
        this.callback = callback;
    }

    public void request(final LatLng from, final LatLng to, final boolean isDrive) {
        executor.execute(() -> {
            // Read once into a local so that a concurrent setCallback cannot swap or clear it
            // between the null check and the call. With no callback set, the search is skipped
            // entirely.
            RouteCallback cb = callback;
            if (cb == null) {
                return;
            }
            if (isDrive) {
                DriveRouteResult result = null;
                try {
                    result = routeSearch.calculateDriveRoute(from, to);
                } catch (Throwable ignored) {
                }
                cb.onDriveRouteResult(result);
            } else {
                WalkRouteResult result = null;
                try {
                    result = routeSearch.calculateWalkRoute(from, to);
                } catch (Throwable ignored) {
                }
                cb.onWalkRouteResult(result);
            }
        });
    }

    public interface RouteCallback {
        void onDriveRouteResult(DriveRouteResult result);

        void onWalkRouteResult(WalkRouteResult result);
    }
}

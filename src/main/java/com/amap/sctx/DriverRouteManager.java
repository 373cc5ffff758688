package com.amap.sctx;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.sctx.driver.DriverConfig;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.status.DriverStatusManager;

import java.util.HashMap;
import java.util.List;

/**
 * The driver side's entry: one per trip screen. It starts the driver's controller on the map and
 * the navigation engine, and takes the order, its status, the way points and the duty state from
 * the app.
 */
public class DriverRouteManager {
    private final DriverRouteController controller;

    public DriverRouteManager(Context context, AMap map, RouteOverlayOptions options) {
        controller = new DriverRouteController(context, map, options);
    }

    /** The driver's id, sent with every push link and position upload. */
    public void setDriverId(String driverId) {
        DriverStatusManager.setStatusTag(driverId);
    }

    /** Rest (0), on duty (1) or on an order (2). */
    public void setDriverStatus(int status) {
        if (status == 0) {
            DriverStatusManager.getInstance().toIdle();
        } else if (status == 1) {
            DriverStatusManager.getInstance().toOnDuty();
        } else {
            DriverStatusManager.getInstance().toOrder();
        }
    }

    public void setOrderProperty(OrderProperty orderProperty) {
        controller.setOrderProperty(orderProperty);
    }

    /** Order status: 1 to the pick-up, 2 waiting for the passenger, 3 on the trip, 4 finished. */
    public void setOrderState(int orderState) {
        controller.setOrderState(orderState);
    }

    public void setStartAndEnd(Poi start, Poi end) {
        controller.setStartAndEnd(start, end);
    }

    public void setWayPoints(List<WayPointInfo> wayPoints) {
        controller.setWayPoints(wayPoints);
    }

    public void setWaitPassengerGuide(WaitPassengerGuideOverlayOptions options, DriverOnPickUpPointCallback callback) {
        controller.setWaitPassengerGuide(options, callback);
    }

    /** The driver's route and map settings. */
    public void setDriverConfig(DriverConfig config) {
        controller.setDriverConfig(config);
    }

    public void setOnSelectRouteListener(OnSelectRouteListener listener) {
        controller.setOnSelectRouteListener(listener);
    }

    public void setOnRestoreRouteListener(OnRestoreRouteListener listener) {
        controller.setOnRestoreRouteListener(listener);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        controller.setOnErrorListener(listener);
    }

    /** Opens the navigation SDK's guidance page towards the order's next target (the pick-up, then the end). */
    public void startNavi(INaviInfoCallback callback, NaviParams naviParams) {
        controller.startNavi(callback, naviParams);
    }

    public DriverRouteController getController() {
        return controller;
    }

    public void destroy() {
        controller.destroy();
    }

    /** How the packaged navigation page is opened. */
    public static class NaviParams {
        private boolean needCalculateRoute = true;
        private boolean trafficEnable = true;
        private boolean useInnerVoice = true;
        private boolean showRouteStrategyPreferenceView;
        private boolean changedShowRouteStrategyPreferenceViewStatus;
        private boolean showExitNaviDialog = true;
        private boolean drawBackUpOverlay = true;
        private boolean showCameraDistance = true;

        public boolean isNeedCalculateRoute() {
            return needCalculateRoute;
        }

        public boolean isTrafficEnable() {
            return trafficEnable;
        }

        public boolean isUseInnerVoice() {
            return useInnerVoice;
        }

        public boolean isChangedShowRouteStrategyPreferenceViewStatus() {
            return changedShowRouteStrategyPreferenceViewStatus;
        }

        public boolean isShowRouteStrategyPreferenceView() {
            return showRouteStrategyPreferenceView;
        }

        public boolean isShowExitNaviDialog() {
            return showExitNaviDialog;
        }

        public boolean isDrawBackUpOverlay() {
            return drawBackUpOverlay;
        }

        public boolean isShowCameraDistance() {
            return showCameraDistance;
        }

        public void setNeedCalculateRoute(boolean needCalculateRoute) {
            this.needCalculateRoute = needCalculateRoute;
        }

        public void setTrafficEnable(boolean trafficEnable) {
            this.trafficEnable = trafficEnable;
        }

        public void setUseInnerVoice(boolean useInnerVoice) {
            this.useInnerVoice = useInnerVoice;
        }

        public void setShowRouteStrategyPreferenceView(boolean showRouteStrategyPreferenceView) {
            this.showRouteStrategyPreferenceView = showRouteStrategyPreferenceView;
            this.changedShowRouteStrategyPreferenceViewStatus = true;
        }

        public void setShowExitNaviDialog(boolean showExitNaviDialog) {
            this.showExitNaviDialog = showExitNaviDialog;
        }

        public void setDrawBackUpOverlay(boolean drawBackUpOverlay) {
            this.drawBackUpOverlay = drawBackUpOverlay;
        }

        public void setShowCameraDistance(boolean showCameraDistance) {
            this.showCameraDistance = showCameraDistance;
        }
    }

    /** Told which route became the trip's route, and whether the passenger (1) or the driver (0) chose it. */
    public interface OnSelectRouteListener {
        void onSelectRouteId(String routeId, int source);
    }

    /** Told which order parameters differ between the driver's route and the one restored from the server. */
    public interface OnRestoreRouteListener {
        void onParamDiffWhenRestoreRoute(HashMap<String, String[]> diff);
    }

    /** 1 once the driver is at the pick-up point, 2 while not. */
    public interface DriverOnPickUpPointCallback {
        void driverOnPickUpPoint(int state);
    }

    /** Error codes and their text, as the controller meets them. */
    public interface OnErrorListener {
        void onError(int code, String detail);
    }
}

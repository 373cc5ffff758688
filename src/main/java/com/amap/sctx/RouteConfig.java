/*
 * Mutable route request options; by default ferries and business scenes are off, end dispatch is
 * disabled and the user type is 0.
 */
package com.amap.sctx;

public class RouteConfig {
    private boolean disableFerry = false;
    private int routeUserType = 0;

    /**
     * Unlike the other flags, this one defaults to true.
     */
    private boolean disableEndDispatch = true;
    private boolean enableBizScene = false;

    public int getRouteUserType() {
        return routeUserType;
    }

    public boolean isDisableEndDispatch() {
        return disableEndDispatch;
    }

    public boolean isDisableFerry() {
        return disableFerry;
    }

    public boolean isEnableBizScene() {
        return enableBizScene;
    }

    public void setDisableEndDispatch(boolean disableEndDispatch) {
        this.disableEndDispatch = disableEndDispatch;
    }

    public void setDisableFerry(boolean disableFerry) {
        this.disableFerry = disableFerry;
    }

    public void setEnableBizScene(boolean enableBizScene) {
        this.enableBizScene = enableBizScene;
    }

    public void setRouteUserType(int routeUserType) {
        this.routeUserType = routeUserType;
    }
}

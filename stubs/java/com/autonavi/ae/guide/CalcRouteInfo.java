// Stand-in for the navigation engine's route-calculation error record.
package com.autonavi.ae.guide;

public class CalcRouteInfo {
    public int state;
    public int type;
    public int errorCode;
    public int mode;
    public String stateText;
    public ServerErrorInfo errorInfo = new ServerErrorInfo();
}

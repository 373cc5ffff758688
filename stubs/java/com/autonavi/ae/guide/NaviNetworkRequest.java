// Stand-in for the navigation engine's outgoing network request record.
package com.autonavi.ae.guide;

public class NaviNetworkRequest {
    public boolean isRouteRequest;
    public String url;
    public String requestParameters;
    public int serverType;
    public int reqId;
    public byte[] data;
}

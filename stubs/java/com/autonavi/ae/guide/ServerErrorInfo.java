// Stand-in for the navigation engine's server error record.
package com.autonavi.ae.guide;

public class ServerErrorInfo {
    public boolean isRestServerError;
    public String infoCode;
}

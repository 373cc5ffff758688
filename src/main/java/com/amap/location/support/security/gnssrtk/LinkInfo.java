package com.amap.location.support.security.gnssrtk;

/**
 * The road link the RTK solution is matched against.
 */
public class LinkInfo {
    public long linkId;
    public int linkType;
    public int roadClass;
}

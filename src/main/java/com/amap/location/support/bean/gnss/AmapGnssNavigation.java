/*
 * Plain holder of one navigation message's header values and payload bytes, with no behaviour.
 */
package com.amap.location.support.bean.gnss;

/**
 * One GNSS navigation message.
 */
public class AmapGnssNavigation {
    public int type;
    public int svid;
    public int messageId;
    public int submessageId;
    public int status;
    public byte[] data;
}

package com.amap.location.collect.data;

/**
 * One collected record: its encoded data and the header (package and compressed data) it is sent with.
 */
public class LocationRecord {
    private final byte[] data;
    private byte[] header;

    public LocationRecord(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    /** What is uploaded: the header when there is one, else the data. */
    public byte[] toBytes() {
        return header != null ? header : data;
    }
}

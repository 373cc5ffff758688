// Stand-in for the map renderer's resource record.
package com.autonavi.ae.eyrie;

public class ResourceWrapper {
    public byte[] data;
}

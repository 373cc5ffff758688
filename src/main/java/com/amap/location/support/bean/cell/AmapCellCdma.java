/*
 * A CDMA cell identified by system, network and base-station IDs, whose key leaves out mcc and
 * mnc. Integer.MAX_VALUE marks every field that was not read.
 */
package com.amap.location.support.bean.cell;

public class AmapCellCdma extends AmapCell {
    public int sid = Integer.MAX_VALUE;
    public int nid = Integer.MAX_VALUE;
    public int bid = Integer.MAX_VALUE;
    public int latitude = Integer.MAX_VALUE;
    public int longitude = Integer.MAX_VALUE;
    public int asuLevel;

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getAreaID() {
        return nid;
    }

    @Override
    public long getCellID() {
        return bid;
    }

    @Override
    public boolean valid() {
        // Unlike the base rule, which needs the area above 0, this accepts nid 0. For example, sid
        // 1, nid 0, bid 5 is valid.
        return sid > 0 && sid != Integer.MAX_VALUE && nid >= 0 && nid != Integer.MAX_VALUE && bid > 0
                && bid != Integer.MAX_VALUE;
    }

    @Override
    public String getKey() {
        return getType() + ":" + sid + ":" + nid + ":" + bid;
    }
}

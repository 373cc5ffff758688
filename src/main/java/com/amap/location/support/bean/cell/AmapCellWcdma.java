/*
 * A WCDMA cell that uses LAC and CID for its key, as GSM does. Integer.MAX_VALUE marks unread
 * fields.
 */
package com.amap.location.support.bean.cell;

public class AmapCellWcdma extends AmapCell {
    public int lac = Integer.MAX_VALUE;
    public int cid = Integer.MAX_VALUE;
    public int psc = Integer.MAX_VALUE;
    public int uarfcn = Integer.MAX_VALUE;
    public int asuLevel;

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public int getAreaID() {
        return lac;
    }

    @Override
    public long getCellID() {
        return cid;
    }
}

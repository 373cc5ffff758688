/*
 * A GSM cell using LAC as its area and CID as its cell ID. Integer.MAX_VALUE marks unread fields,
 * and the inherited valid rejects that value for both.
 */
package com.amap.location.support.bean.cell;

public class AmapCellGsm extends AmapCell {
    public int lac = Integer.MAX_VALUE;
    public int cid = Integer.MAX_VALUE;
    public int bsic = Integer.MAX_VALUE;
    public int psc = Integer.MAX_VALUE;
    public int arfcn = Integer.MAX_VALUE;
    public int asuLevel;
    public int timingAdvance = Integer.MAX_VALUE;

    @Override
    public int getType() {
        return 2;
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

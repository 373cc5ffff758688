/*
 * An LTE cell identified by TAC and CI, with RSRP, RSRQ and RSSNR signal fields. Integer.MAX_VALUE
 * marks unread fields, and the inherited valid needs TAC and CI positive and set.
 */
package com.amap.location.support.bean.cell;

public class AmapCellLte extends AmapCell {
    public int tac = Integer.MAX_VALUE;
    public int ci = Integer.MAX_VALUE;
    public int pci = Integer.MAX_VALUE;
    public int earfcn = Integer.MAX_VALUE;
    public int rsrp = Integer.MAX_VALUE;
    public int rsrq = Integer.MAX_VALUE;
    public int rssnr = Integer.MAX_VALUE;
    public int asuLevel;
    public int timingAdvance = Integer.MAX_VALUE;

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public int getAreaID() {
        return tac;
    }

    @Override
    public long getCellID() {
        return ci;
    }
}

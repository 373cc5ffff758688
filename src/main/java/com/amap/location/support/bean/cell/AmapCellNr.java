/*
 * An NR cell whose identity nci is held as a long, so its unset marker is Long.MAX_VALUE. The
 * inherited valid checks that marker separately from Integer.MAX_VALUE.
 */
package com.amap.location.support.bean.cell;

public class AmapCellNr extends AmapCell {
    public int tac = Integer.MAX_VALUE;
    public long nci = Long.MAX_VALUE;
    public int pci = Integer.MAX_VALUE;
    public int nrarfcn = Integer.MAX_VALUE;
    public int ssRsrp = Integer.MAX_VALUE;
    public int ssRsrq = Integer.MAX_VALUE;
    public int ssSinr = Integer.MAX_VALUE;
    public int asuLevel;

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int getAreaID() {
        return tac;
    }

    @Override
    public long getCellID() {
        return nci;
    }
}

package com.amap.location.support.bean.cell;

/**
 * A mobile cell seen by the phone; subclasses add the radio's identity and signal fields.
 */
public abstract class AmapCell {
    public int mcc = Integer.MAX_VALUE;
    public int mnc = Integer.MAX_VALUE;
    /** The serving cell. */
    public boolean main;
    /** Read through getAllCellInfo (rather than the old cell-location API). */
    public boolean newApi;
    public int signalStrength = 99;
    public int age;
    public long lastUpdateUtcMills;

    public int getMccInt() {
        return mcc;
    }

    public void setMccInt(int mcc) {
        this.mcc = mcc;
    }

    public int getMncInt() {
        return mnc;
    }

    public void setMncInt(int mnc) {
        this.mnc = mnc;
    }

    /** Radio type: 1 CDMA, 2 GSM, 3 WCDMA, 4 LTE, 5 NR. */
    public abstract int getType();

    public abstract int getAreaID();

    public abstract long getCellID();

    public boolean valid() {
        return getAreaID() > 0 && getAreaID() != Integer.MAX_VALUE && getCellID() > 0
                && getCellID() != Integer.MAX_VALUE && getCellID() != Long.MAX_VALUE;
    }

    public String getKey() {
        return getType() + ":" + mcc + ":" + mnc + ":" + getAreaID() + ":" + getCellID();
    }

    /** The key, told apart by the API the cell was read with. */
    public String getKeyWithDifferentApi() {
        return getKey() + ":" + (newApi ? 1 : 0);
    }

    @Override
    public String toString() {
        return getKey() + "," + signalStrength + "," + main;
    }
}

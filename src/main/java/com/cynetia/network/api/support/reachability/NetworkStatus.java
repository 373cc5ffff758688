/*
 * Lists connection kinds, each paired with an int value and a display string such as "2G" or
 * "WIFI".
 */
package com.cynetia.network.api.support.reachability;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public enum NetworkStatus {
    /**
     * value() is not ordinal(): UNKNOWN is -1 while its ordinal is 0, and WIFI (4) sits between G4
     * (3) and G5 (5).
     */
    UNKNOWN(-1, "UNKNOWN"),
    NOT_REACHABLE(0, "NOT_REACHABLE"),
    G2(1, "2G"),
    G3(2, "3G"),
    G4(3, "4G"),
    WIFI(4, "WIFI"),
    G5(5, "5G");

    private final int mValue;
    private final String mDescription;

    NetworkStatus(int value, String description) {
        this.mValue = value;
        this.mDescription = description;
    }

    public String description() {
        return mDescription;
    }

    public int value() {
        return mValue;
    }
}

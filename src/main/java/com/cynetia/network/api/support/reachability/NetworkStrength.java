/*
 * Lists connection strength levels, each paired with an int value and a description that matches
 * the constant's name.
 */
package com.cynetia.network.api.support.reachability;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public enum NetworkStrength {
    /**
     * Here value() equals ordinal(), running 0 to 3, and UNKNOWN is 0, whereas UNKNOWN in
     * NetworkStatus is -1.
     */
    UNKNOWN(0, "UNKNOWN"),
    GOOD(1, "GOOD"),
    WEAK(2, "WEAK"),
    NOT_REACHABLE(3, "NOT_REACHABLE");

    private final int mValue;
    private final String mDescription;

    NetworkStrength(int value, String description) {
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

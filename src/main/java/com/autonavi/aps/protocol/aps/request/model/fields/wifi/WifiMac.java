/*
 * Wraps one address string unchanged; getValue and toString return the same string, so printing a
 * WifiMac yields the address text.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.wifi;

/**
 * A MAC address in its "aa:bb:cc:dd:ee:ff" form.
 */
public final class WifiMac {
    private final String value;

    public WifiMac(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    @Override
    public final String toString() {
        return value;
    }
}

// Stand-in for the host's native key holder: a fixed storage root name; encode and decode hand the value back unchanged.
package com.autonavi.server.aos;

public class serverkey {
    public static String getSdRoot() {
        return "app";
    }

    public static String amapEncode(String value) {
        return value;
    }

    public static String amapDecode(String value) {
        return value;
    }
}

// Stand-in for the host's package configuration: the package type (1 = driver app) the host sets, 0 by default.
package com.autonavi.common.utils;

import android.content.Context;

public class RemotePackageConfig {
    private static int type;

    public static int getType(Context context) {
        return type;
    }

    public static void setType(int packageType) {
        type = packageType;
    }
}

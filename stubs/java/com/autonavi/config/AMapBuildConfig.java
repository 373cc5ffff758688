// Stand-in for the navigation engine's build settings: the native library it loads.
package com.autonavi.config;

public class AMapBuildConfig {
    public static boolean isSoLoaded = false;
    public static String SO_FILENAME = "navicore";
}

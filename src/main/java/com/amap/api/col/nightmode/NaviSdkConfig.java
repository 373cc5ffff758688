package com.amap.api.col.nightmode;

/**
 * The navigation SDK's identity and start-up settings.
 */
public final class NaviSdkConfig {
    /** Name, version and user agent of the SDK, as the log and the authorization check name it. */
    public static final class SdkInfo {
        public final String name;
        public final String version;
        public final String userAgent;

        SdkInfo(String name, String version, String userAgent) {
            this.name = name;
            this.version = version;
            this.userAgent = userAgent;
        }
    }

    private static final SdkInfo SDK_INFO = new SdkInfo("navi", "10.0.302", "AMAP_SDK_Android_NAVI_10.0.302");

    public static boolean customCloudControlEnabled = false;
    public static String nativeInitParam = "";

    public static SdkInfo getSdkInfo() {
        return SDK_INFO;
    }
}

/*
 * Holds the single tag string "sctxNaviOption", a log key for navigation option entries.
 */
package com.amap.sctx.alclog.constants;

public class SLogSettingConstants {
    public static final String TAG_NAVI_OPTION = "sctxNaviOption";
}

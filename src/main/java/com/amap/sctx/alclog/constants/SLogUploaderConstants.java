/*
 * Holds log keys for location reporting: a statistics tag with report-rate change keys whose
 * TRIPLE_ values are "up" or "down", and an upload tag with location and upload error keys and an
 * empty-car setting key. The TRIPLE_ codes for location errors sit together at the end.
 */
package com.amap.sctx.alclog.constants;

public class SLogUploaderConstants {

    //上报位置统计信息
    public static final String TAG_UPLOAD_POSITION_STATISTICS = "uploadPositionStatistics";

    public static final String SUB_RATE_CHANGE = "rateChange";
    public static final String SUB_RATE_CHANGE_TIMEOUT = "rateChangeTimeout";
    public static final String SUB_EVENT_RATE_CHANGE = "eventRateChange";
    public static final String TRIPLE_RATE_CHANGE_UP = "up";
    public static final String TRIPLE_RATE_CHANGE_DOWN = "down";


    public static final String TAG_UPLOAD_POSITION = "uploadPosition";
    public static final String SUB_LOCATION_ERROR = "locationError";
    public static final String SUB_UPLOAD_POSITION_ERROR = "uploadPositionError";


    public static final String SUB_SET_IS_EMPTY_CAR = "setIsEmptyCar";

    public static final String TRIPLE_LOCATION_ERROR_CODE = "locationErrorCode";
    public static final String TRIPLE_ORIGIN_LOCATION_ERROR = "originLocationError";
    /**
     * The value "uploadDriverLocationError" contains "Driver", which the constant name does not.
     */
    public static final String TRIPLE_UPLOAD_LOCATION_ERROR = "uploadDriverLocationError";
}

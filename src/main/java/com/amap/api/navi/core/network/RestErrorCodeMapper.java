package com.amap.api.navi.core.network;

/**
 * Maps a REST service's info code to the public route error code: key and quota errors (1xxxx)
 * to 7, parameter errors (2xxxx) to 4, anything else to 19 (service failure).
 */
public final class RestErrorCodeMapper {
    public static int map(int infoCode) {
        if (infoCode >= 10000 && infoCode < 20000) {
            return 7;
        }
        if (infoCode >= 20000 && infoCode < 30000) {
            return 4;
        }
        return 19;
    }
}

package com.amap.location.api.listener;

/**
 * A caller's listener of the location service (see ILocationService).
 */
public interface LocationRequestOnceListener {
}

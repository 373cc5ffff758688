/*
 * Empty interface: it declares no methods, so implementing it adds only a type.
 */
package com.amap.api.navi.core;

public interface NaviInterceptListener {
}

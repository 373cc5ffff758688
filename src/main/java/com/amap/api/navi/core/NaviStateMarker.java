/*
 * Empty interface with no methods; it acts only as a type marker.
 */
package com.amap.api.navi.core;

public interface NaviStateMarker {
}

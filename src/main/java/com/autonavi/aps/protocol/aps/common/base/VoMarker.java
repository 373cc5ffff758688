/*
 * Empty marker interface that bounds the view-object type parameter of Codec.
 */
package com.autonavi.aps.protocol.aps.common.base;

public interface VoMarker {
}

/*
 * Two-way conversion contract between a view object V and a model M.
 */
package com.autonavi.aps.protocol.aps.common.base;

public interface Codec<V extends VoMarker, M extends ModelMarker> {
    M encode(V v);

    V decode(M m);
}

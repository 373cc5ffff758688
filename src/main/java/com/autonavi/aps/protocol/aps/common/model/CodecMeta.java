package com.autonavi.aps.protocol.aps.common.model;

import com.autonavi.aps.protocol.aps.common.base.ModelMarker;

/**
 * Wire-side model that a codec encodes to or decodes from.
 */
public interface CodecMeta extends ModelMarker {
}

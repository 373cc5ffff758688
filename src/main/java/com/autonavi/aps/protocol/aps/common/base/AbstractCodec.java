/*
 * Base codec that holds the Authority its subclasses use. The accessors are final, so subclasses
 * cannot change how the Authority is stored or read.
 */
package com.autonavi.aps.protocol.aps.common.base;

import com.autonavi.aps.protocol.aps.authority.Authority;
import com.autonavi.aps.protocol.aps.common.model.CodecMeta;
import com.autonavi.aps.protocol.aps.response.model.vo.ResponseBase;

public abstract class AbstractCodec<V extends ResponseBase, M extends CodecMeta> implements Codec<V, M> {
    public Authority authority;

    public final Authority getAuthority() {
        return this.authority;
    }

    public final void setAuthority(Authority authority) {
        this.authority = authority;
    }
}

package com.autonavi.aps.protocol.aps.request.model.fields.context;

/**
 * Context metadata kept with the request parameters; no codec writes it.
 */
public final class ContextMeta {
}

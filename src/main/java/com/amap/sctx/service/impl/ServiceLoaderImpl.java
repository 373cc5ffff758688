/*
 * Resolves a service interface class to its implementation class through a fixed static table.
 * Only IAMapNaviService is registered; any other class, or null, returns null.
 */
package com.amap.sctx.service.impl;

import com.amap.sctx.service.interfaces.IAMapNaviService;
import com.amap.sctx.service.interfaces.IServiceLoader;

import java.util.HashMap;
import java.util.Map;

public final class ServiceLoaderImpl implements IServiceLoader {

    private static final Map<Class, Class> S_MAP = new HashMap<>();

    static {
        S_MAP.put(IAMapNaviService.class, AMapNaviServiceImpl.class);
    }

    @Override
    public Class getService(Class clazz) {
        return S_MAP.get(clazz);
    }
}

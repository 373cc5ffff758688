/*
 * Resolves a service interface to an instance. The loader maps the interface to an implementation
 * class, which is created through its no-argument constructor. Interfaces that extend
 * ISingletonService are cached by class name, so later calls return the same object. The method is
 * synchronized, which keeps the lazy map and the cache check-then-put consistent across threads.
 */
package com.amap.sctx.service;

import com.amap.sctx.service.impl.ServiceLoaderImpl;
import com.amap.sctx.service.interfaces.IServiceLoader;
import com.amap.sctx.service.interfaces.ISingletonService;

import java.util.HashMap;

/**
 * 功能服务管理
 */
public class SCTXServiceManager {
    private static final IServiceLoader SERVICE_LOADER = new ServiceLoaderImpl();
    // 单例服务的容器
    private static HashMap<String, Object> sSingletonServiceMap;

    /**
     * 获取功能服务实现类的实例
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> inter) {
        boolean isSingleton = ISingletonService.class.isAssignableFrom(inter);
        if (isSingleton && sSingletonServiceMap == null) {
            sSingletonServiceMap = new HashMap<>();
        }

        final String serviceName = inter.getName();
        T servicesInstance = null;
        if (isSingleton) {
            servicesInstance = (T) sSingletonServiceMap.get(serviceName);
            if (servicesInstance != null) {
                return servicesInstance;
            }
        }

        // Any failure, or a loader that returns no class, gives null. Null is never cached, so the
        // next call tries again.
        try {
            Class<?> cls = SERVICE_LOADER.getService(inter);
            if (cls != null) {
                servicesInstance = (T) cls.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isSingleton && servicesInstance != null) {
            sSingletonServiceMap.put(serviceName, servicesInstance);
        }

        return servicesInstance;
    }
}

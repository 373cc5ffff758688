package com.amap.sctx.service.interfaces;

/**
 * 服务加载器
 */
public interface IServiceLoader {
    /**
     * 获取服务的具体实现类型
     *
     * @param clazz 服务类型
     * @return 服务的实现类型
     */
    <T> Class<? extends T> getService(Class<T> clazz);
}

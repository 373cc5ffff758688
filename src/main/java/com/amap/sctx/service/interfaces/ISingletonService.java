package com.amap.sctx.service.interfaces;

/**
 * 标识单例
 */
public interface ISingletonService {
}

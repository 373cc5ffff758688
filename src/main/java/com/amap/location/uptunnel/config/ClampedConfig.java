/*
 * Wraps another UploadStrategy and forwards every call to it. Most numeric results pass through
 * DataTypeUtils.boundaryProtect with a fixed lower and upper bound for each value. reset,
 * getFlushInterval and the three boolean queries are forwarded unchanged.
 */
package com.amap.location.uptunnel.config;

import com.amap.location.support.util.DataTypeUtils;
import com.amap.location.upload.strategy.UploadStrategy;

/**
 * Wraps an upload strategy and keeps its numeric values within fixed bounds.
 */
public class ClampedConfig implements UploadStrategy {

  /**
   * The source of all raw values. The constructor does not check it, so a null strategy fails with
   * NullPointerException on the first call.
   */
  private UploadStrategy delegate;

  public ClampedConfig(UploadStrategy uploadStrategy) {
    delegate = uploadStrategy;
  }

  @Override
  public void reset() {
    delegate.reset();
  }

  @Override
  public long getMinInterval() {
    return DataTypeUtils.boundaryProtect(delegate.getMinInterval(),
        0L, Long.MAX_VALUE);
  }

  @Override
  public long getRetryInterval() {
    return DataTypeUtils.boundaryProtect(delegate.getRetryInterval(),
        0L, 1000000L);
  }

  @Override
  public long getMaxInterval() {
    // For example, a delegate value of 5000 comes back within 60000..86400000, and 100000 passes
    // as it is.
    return DataTypeUtils.boundaryProtect(delegate.getMaxInterval(),
        60000L, 86400000L);
  }

  @Override
  public long getTimeout() {
    return DataTypeUtils.boundaryProtect(delegate.getTimeout(),
        1000L, 3600000L);
  }

  @Override
  public int getMaxCount() {
    return DataTypeUtils.boundaryProtect(delegate.getMaxCount(),
        1000, 600000);
  }

  @Override
  public long getDelayOnFailure() {
    return DataTypeUtils.boundaryProtect(delegate.getDelayOnFailure(),
        0L, 50000000L);
  }

  @Override
  public long getBatchSize() {
    return DataTypeUtils.boundaryProtect(delegate.getBatchSize(),
        0L, Long.MAX_VALUE);
  }

  @Override
  public boolean isScreenOnRequired() {
    return delegate.isScreenOnRequired();
  }

  @Override
  public long getFlushInterval() {
    // Not bounded, unlike the other intervals: the delegate's value is returned as it is.
    return delegate.getFlushInterval();
  }

  @Override
  public boolean isEnabled() {
    return delegate.isEnabled();
  }

  @Override
  public long getIntervalByNetwork(int networkType) {
    // Every networkType gets the same 1000..10000000 bounds, whatever the delegate returns.
    return DataTypeUtils.boundaryProtect(delegate.getIntervalByNetwork(networkType),
        1000L, 10000000L);
  }

  @Override
  public long getLimitByNetwork(int networkType) {
    return DataTypeUtils.boundaryProtect(delegate.getLimitByNetwork(networkType),
        0L, 50000000L);
  }

  @Override
  public boolean isNetworkAllowed(int networkType) {
    return delegate.isNetworkAllowed(networkType);
  }

}

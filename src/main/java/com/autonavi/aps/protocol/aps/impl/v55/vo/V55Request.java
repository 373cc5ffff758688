/*
 * Request value object tied to protocol V55 whose payload is a CellRequest body; getProtocolType
 * always returns V55, and body is public, so it can be set directly or through setBody.
 */
package com.autonavi.aps.protocol.aps.impl.v55.vo;

import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.impl.v55.messages.CellRequest;
import com.autonavi.aps.protocol.aps.request.model.base.BaseRequest;

public final class V55Request extends BaseRequest {

  /**
   * 请求实体
   */
  public CellRequest body;

  /**
   * 获取请求实体
   *
   * @return 请求实体
   */
  public CellRequest getBody() {
    return body;
  }

  /**
   * 设置请求实体
   *
   * @param body 请求实体
   */
  public void setBody(final CellRequest body) {
    this.body = body;
  }

  @Override
  public ProtocolVersion getProtocolType() {
    return ProtocolVersion.V55;
  }
}

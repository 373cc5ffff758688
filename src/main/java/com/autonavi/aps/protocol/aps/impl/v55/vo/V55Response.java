/*
 * Response value object for protocol V55 that holds the parsed ApsResponseMessage body, plus the
 * status and result code that V55ResponseConverter.parsePayload sets. getProtocolType always
 * reports V55. getBusinessType returns the converter singleton, so any holder of a response can
 * reach the codec that turns it into an ApsResponse.
 */
package com.autonavi.aps.protocol.aps.impl.v55.vo;

import com.autonavi.aps.protocol.aps.common.base.ResponseCodec;
import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.impl.v55.convert.V55ResponseConverter;
import com.autonavi.aps.protocol.aps.impl.v55.messages.ApsResponseMessage;
import com.autonavi.aps.protocol.aps.response.model.vo.ResponseItem;

public final class V55Response extends ResponseItem {

  /**
   * 响应实体
   */
  public ApsResponseMessage body;

  /**
   * 获取响应实体
   *
   * @return 响应实体
   */
  public ApsResponseMessage getBody() {
    return body;
  }

  /**
   * 设置响应实体
   *
   * @param body 响应实体
   */
  public void setBody(final ApsResponseMessage body) {
    this.body = body;
  }

  @Override
  public ProtocolVersion getProtocolType() {
    return ProtocolVersion.V55;
  }

  @Override
  public ResponseCodec getBusinessType() {
    return V55ResponseConverter.getInstance();
  }
}

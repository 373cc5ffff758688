/*
 * Turns a V55 response header into a V55Response, and that into the common ApsResponse. decode
 * takes the payload, protocol version and status from the header and runs them, with this codec's
 * getAuthority(), through ResponseEncoder.encode. It then parses the resulting bytes as an
 * ApsResponseMessage and records SUCCESS or RES_DEC_ERROR. buildResponse copies the parsed message
 * into a new ApsResponse, one group of fields per fill method. One shared instance is handed out
 * through InstanceHolder.
 */
package com.autonavi.aps.protocol.aps.impl.v55.convert;

import com.autonavi.aps.protocol.aps.common.base.ModelMarker;
import com.autonavi.aps.protocol.aps.common.base.ResponseCodec;
import com.autonavi.aps.protocol.aps.common.base.VoMarker;
import com.autonavi.aps.protocol.aps.common.enums.ProtocolVersion;
import com.autonavi.aps.protocol.aps.common.enums.ResultCode;
import com.autonavi.aps.protocol.aps.common.util.ByteUtil;
import com.autonavi.aps.protocol.aps.common.util.ResponseEncoder;
import com.autonavi.aps.protocol.aps.impl.v55.messages.ApsResponseMessage;
import com.autonavi.aps.protocol.aps.impl.v55.messages.ApsResponseMessage.ConfigDefaults;
import com.autonavi.aps.protocol.aps.impl.v55.messages.ApsResponseMessage.FlagInfo;
import com.autonavi.aps.protocol.aps.impl.v55.messages.ApsResponseMessage.NameInfo;
import com.autonavi.aps.protocol.aps.impl.v55.messages.ApsResponseMessage.PositionInfo;
import com.autonavi.aps.protocol.aps.impl.v55.messages.ApsResponseMessage.ProviderInfo;
import com.autonavi.aps.protocol.aps.impl.v55.messages.ApsResponseMessage.ProviderInfo.ProviderEntry;
import com.autonavi.aps.protocol.aps.impl.v55.vo.V55Response;
import com.autonavi.aps.protocol.aps.impl.v56.model.CodedReader;
import com.autonavi.aps.protocol.aps.response.model.header.ApsResponseHeader;
import com.autonavi.aps.protocol.aps.response.model.result.ApsResponse;
import com.autonavi.aps.protocol.aps.response.model.vo.ResponseItem;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.CellDetailField;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.CellField;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.LocationField;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.WifiField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>V55版本协议解码器</p>
 *
 */
public final class V55ResponseConverter extends ResponseCodec {

  /**
   * Copies flagInfo's enabled flag and its text, and a null text reaches setDistrictName as null.
   * Text with at least two '*'-separated parts is rebuilt from its first two parts, so "A*B*C"
   * becomes "eab:A*ctl:B*suc:1" and the third part is dropped. "A*" is kept as is, because split
   * drops trailing empty strings and leaves one part. "*B" still has two parts and becomes
   * "eab:*ctl:B*suc:1".
   */
  private static void fillAuthInfo(
      ApsResponse response,
      ApsResponseMessage originResp) {

    FlagInfo info = originResp.flagInfo;
    if (null == info) {
      return;
    }

    String districtName = info.text;
    if (null != districtName) {
      String[] arr = districtName.split("\\*");
      if (arr.length >= 2) {
        districtName = "eab:" + arr[0] + "*ctl:" + arr[1] + "*suc:1";
      }
    }
    response.setDistrictName(districtName);
    response.setEnabled(info.enabled);
  }

  /**
   * Sends value1 to headerErrorCode, value2 to headerErrorType, value3 to errorType and value5 to
   * errorCode. The narrowing casts keep only the low 16 or 8 bits, so 70000 becomes the short 4464
   * and 300 becomes the byte 44.
   */
  private static void fillCellInfo(
      ApsResponse response,
      ApsResponseMessage originResp) {

    PositionInfo info = originResp.positionInfo;
    if (null == info) {
      return;
    }

    response.setHeaderErrorCode((short) info.value1);
    response.setErrorType((byte) info.value3);
    response.setHeaderErrorType((byte) info.value2);
    response.setErrorCode((short) info.value5);

    if (ByteUtil.isNotEmpty(info.payload)) {
      response.setPayload(info.payload);
    }
  }

  private static void fillStationInfo(
      ApsResponse response,
      ApsResponseMessage originResp) {
    NameInfo info = originResp.nameInfo;

    if (null == info) {
      return;
    }

    if (ByteUtil.isNotEmpty(info.firstName)) {
      response.setLocationText(info.firstName);
    }
    if (ByteUtil.isNotEmpty(info.secondName)) {
      response.setCityName(info.secondName);
    }
  }

  /**
   * Only the first element of entries is used, and entries must be non-null for the size check.
   * first and second are divided by 1,000,000, so 39908722 gives latitude 39.908722. The
   * one-element list set here is immutable.
   */
  private static void
  fillLocation(ApsResponse response, ApsResponseMessage originResp) {

    if (originResp.entries.size() <= 0) {
      return;
    }

    ConfigDefaults item = originResp.entries.get(0);
    LocationField field = new LocationField();
    field.setLatitude(item.first / 1000000D);
    field.setLongitude(item.second / 1000000D);
    field.setAccuracy(item.third);
    response.setItemList(Collections.<LocationField>singletonList(field));
  }

  /**
   * Copies ten provider fields one to one and moves phone into a CellDetailField. Each provider
   * item adds one WifiField that carries only its subtitle, in item order. An empty items list
   * gives an empty wifi list, and a null provider leaves locationInfo unset.
   */
  private static void fillNetwork(
      ApsResponse response,
      ApsResponseMessage originResp) {

    if (null != originResp.provider) {
      CellField cellField = new CellField();
      ProviderInfo info = originResp.provider;
      cellField.setAlias(info.alias);
      cellField.setCode(info.code);
      cellField.setRegion(info.region);
      cellField.setCity(info.city);
      cellField.setIcon(info.icon);
      cellField.setLogo(info.logo);
      cellField.setDistrict(info.district);
      cellField.setNote(info.note);
      cellField.setName(info.name);
      cellField.setStreet(info.street);

      CellDetailField detailField = new CellDetailField();
      detailField.setPhone(info.phone);
      cellField.setDetail(detailField);

      List<WifiField> wifiFieldList = new ArrayList<WifiField>();
      for (ProviderEntry entry : originResp.provider.items) {
        WifiField wifiField = new WifiField();
        wifiField.setSubtitle(entry.subtitle);
        wifiFieldList.add(wifiField);
      }

      cellField.setWifiList(wifiFieldList);
      response.setLocationInfo(cellField);
    }
  }

  /**
   * extra is read without a null check, so it must be non-null; an empty array leaves rawData
   * unset.
   */
  private static void
  fillRawData(ApsResponse response, ApsResponseMessage originResp) {

    byte[] rawData = originResp.extra;

    if (rawData.length == 0) {
      return;
    }

    response.setRawData(rawData);
  }

  /**
   * Protocol type and header status are copied even when decode failed and body is null. In that
   * case only they and the result code are set. The fill methods call disjoint setters, so their
   * order does not change the result.
   */
  private static ApsResponse buildResult(V55Response response) {
    ApsResponse result = new ApsResponse();
    result.setProtocolType(response.getProtocolType());
    result.setHeader(response.getEmptyStatus());

    ApsResponseMessage responseBody = response.getBody();
    if (null != responseBody) {
      fillNetwork(result, responseBody);
      fillLocation(result, responseBody);
      fillStationInfo(result, responseBody);
      fillCellInfo(result, responseBody);
      fillAuthInfo(result, responseBody);
      fillRawData(result, responseBody);
    }

    result.setResultCode(response.getResultCode());
    return result;
  }

  /**
   * 静态单例辅助类
   */
  public static final class InstanceHolder {
    /**
     * 类单例本身
     */
    private static final V55ResponseConverter instance =
        new V55ResponseConverter();

    /**
     * 获取类实例
     *
     * @return 协议编码器的实例
     */
    public static V55ResponseConverter getInstance() {
      return instance;
    }
  }

  /**
   * 获取类静态实例
   *
   * @return 类的单例
   */
  public static V55ResponseConverter getInstance() {
    // The instance is built when InstanceHolder is first initialized, which the JVM does once and
    // thread-safely.
    return InstanceHolder.getInstance();
  }

  @Override
  public ModelMarker encode(VoMarker marker) {
    return null;
  }

  @Override
  public VoMarker decode(ModelMarker modelMarker) {
    ApsResponseHeader header = (ApsResponseHeader) modelMarker;
    V55Response result = parsePayload(header);

    return result;
  }

  @Override
  public ApsResponse buildResponse(ResponseItem buildResponse) {
    V55Response response = (V55Response) buildResponse;
    ApsResponse result = buildResult(response);
    return result;
  }

  /**
   * Any exception from ResponseEncoder.encode or from the parse becomes RES_DEC_ERROR, and the
   * partly filled response is still returned.
   */
  private V55Response parsePayload(ApsResponseHeader header) {
    V55Response response = new V55Response();
    byte[] src = header.getPayload();
    try {
      ProtocolVersion version = header.getProtocolType();
      ApsResponseHeader.ResponseStatus status = header.getStatus();
      // Set before the steps that can fail, so buildResult has the header status even when
      // decoding fails.
      response.emptyStatus = status;
      byte[] temp =
          ResponseEncoder.encode(src, version, status, this.getAuthority());
      CodedReader message = CodedReader.newInstance(temp, temp.length);
      response.setBody(
          (ApsResponseMessage)
              new ApsResponseMessage()
                  .mergeFrom(message)
      );
      // Reached only after setBody, so SUCCESS always comes with a parsed body.
      response.setResultCode(ResultCode.SUCCESS);
    } catch (Exception e) {
      response.setResultCode(ResultCode.RES_DEC_ERROR);
    }
    return response;
  }
}

/*
 * Nested protobuf-style records that a caller fills and serializes through ProtoWriter, or
 * rebuilds from a CodedReader. Each class's writeTo emits its set fields in field-number order,
 * and its parseField reads them back by wire tag: the field number times eight plus the wire type,
 * which is 0 for varints and 2 for strings, bytes and nested messages. Zero numbers and null
 * sub-messages are skipped on write, and strings and byte arrays are skipped when
 * ByteUtil.isNotEmpty rejects them, so these values read back as the defaults. A nested record is
 * read between MsgNesterEnterAndExit and MsgNesterExitByEndTag. Repeated fields produce one record
 * per list element and are appended on parse, which keeps their order and any duplicates.
 */
package com.autonavi.aps.protocol.aps.impl.v56.model;

import com.autonavi.aps.protocol.aps.common.util.ByteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Top-level record: header, status, scan and device are single sub-messages that stay null until
 * set or parsed, while the three lists start empty and take any number of entries.
 */
public final class LocationMessage extends ProtoMessage {

  /**
   * 设备标识
   */
  public DeviceHeader header;

  /**
   * 当前基站
   */
  public List<CellLocation2> cellLocations = new ArrayList<CellLocation2>();

  /**
   * WIFI信息集合
   */
  public List<WifiEntry> wifiEntries = new ArrayList<WifiEntry>();

  /**
   * 邻区基站
   */
  public List<CellEntry> cellEntries = new ArrayList<CellEntry>();

  /**
   * 网络状态
   */
  public NetworkStatus2 status;

  /**
   * 扫描结果
   */
  public ScanResult2 scan;

  /**
   * 设备信息
   */
  public DeviceInfo device;

  /**
   * 扩展数据
   */
  public byte[] extra = new byte[0];

  /**
   * Fields go out in ascending number: 1 for the header, 2 to 4 for one nested record per list
   * element in list order, 5 to 7 for status, scan and device, and 15 for the raw extra bytes. A
   * null sub-message or an empty list writes nothing for its field.
   */
  @Override
  public void writeTo(ProtoWriter writer) throws IOException {
    if (null != header) {
      writer.writeMessage(1, header);
    }

    for (int i = 0; i < cellLocations.size(); i++) {
      writer.writeMessage(2, cellLocations.get(i));
    }
    for (int i = 0; i < wifiEntries.size(); i++) {
      writer.writeMessage(3, wifiEntries.get(i));
    }
    for (int i = 0; i < cellEntries.size(); i++) {
      writer.writeMessage(4, cellEntries.get(i));
    }
    if (null != status) {
      writer.writeMessage(5, status);
    }
    if (null != scan) {
      writer.writeMessage(6, scan);
    }
    if (null != device) {
      writer.writeMessage(7, device);
    }

    if (ByteUtil.isNotEmpty(extra)) {
      writer.writeBytes(15, extra);
    }
  }

  /**
   * Every tag here is length-delimited, so it is the field number times eight plus two: 10 = 1*8+2
   * for the header, up to 122 = 15*8+2 for extra. A singular field that appears twice keeps the
   * last value read, while tags 18, 26 and 34 add one list element per occurrence. Any other tag
   * returns false, which reports it as not handled here.
   */
  @Override
  public boolean parseField(int tag, CodedReader in) throws IOException {
    switch (tag) {
      // The value from MsgNesterEnterAndExit is kept as limit and handed to MsgNesterExitByEndTag
      // after the sub-message's mergeFrom; every nested case in this file follows the same three
      // steps.
      case 10: { int limit = MsgNesterEnterAndExit(in); header = (DeviceHeader) new DeviceHeader().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
      case 18: { int limit = MsgNesterEnterAndExit(in); cellLocations.add((CellLocation2) new CellLocation2().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
      case 26: { int limit = MsgNesterEnterAndExit(in); wifiEntries.add((WifiEntry) new WifiEntry().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
      case 34: { int limit = MsgNesterEnterAndExit(in); cellEntries.add((CellEntry) new CellEntry().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
      case 42: { int limit = MsgNesterEnterAndExit(in); status = (NetworkStatus2) new NetworkStatus2().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
      case 50: { int limit = MsgNesterEnterAndExit(in); scan = (ScanResult2) new ScanResult2().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
      case 58: { int limit = MsgNesterEnterAndExit(in); device = (DeviceInfo) new DeviceInfo().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
      // readBytes replaces any earlier extra rather than adding to it.
      case 122: extra = in.readBytes(); break;
      default: return false;
    }
    return true;
  }

  /**
   * Flat header of ten numbers in fields 1 to 10 and five strings in fields 11 to 15. time and seq
   * are 64-bit and go through writeInt64 and readInt64, while the other numbers are int32.
   */
  public static final class DeviceHeader extends ProtoMessage {

    /**
     * 版本
     */
    public int version;

    /**
     * 请求协议类型
     */
    public int protocol;

    /**
     * 标识
     */
    public int flags;

    /**
     * 发送请求时间戳
     */
    public long time;

    /**
     * 请求流水号
     */
    public long seq;

    /**
     * 硬件平台
     */
    public int mcc;

    /**
     * 客户端类型
     */
    public int mnc;

    /**
     * 设备类型
     */
    public int lac;

    /**
     * 操作系统类型
     */
    public int cid;

    /**
     * 操作系统版本
     */
    public int sdkLevel;

    /**
     * 用户key
     */
    public String appKey;

    /**
     * 应用标识
     */
    public String appId;

    /**
     * SDK版本
     */
    public String sdkVersion;

    /**
     * 渠道
     */
    public String channel;

    /**
     * 认证token
     */
    public String token;

    /**
     * A number equal to 0 is omitted, so a reader cannot tell 0 from an absent field; negative
     * numbers are still written.
     */
    @Override
    public void writeTo(ProtoWriter writer) throws IOException {

      if (version != 0) {
        writer.writeInt32(1, version);
      }
      if (protocol != 0) {
        writer.writeInt32(2, protocol);
      }
      if (flags != 0) {
        writer.writeInt32(3, flags);
      }
      if (time != 0) {
        writer.writeInt64(4, time);
      }
      if (seq != 0) {
        writer.writeInt64(5, seq);
      }
      if (mcc != 0) {
        writer.writeInt32(6, mcc);
      }
      if (mnc != 0) {
        writer.writeInt32(7, mnc);
      }
      if (lac != 0) {
        writer.writeInt32(8, lac);
      }
      if (cid != 0) {
        writer.writeInt32(9, cid);
      }
      if (sdkLevel != 0) {
        writer.writeInt32(10, sdkLevel);
      }
      if (ByteUtil.isNotEmpty(appKey)) {
        writer.writeString(11, appKey);
      }
      if (ByteUtil.isNotEmpty(appId)) {
        writer.writeString(12, appId);
      }
      if (ByteUtil.isNotEmpty(sdkVersion)) {
        writer.writeString(13, sdkVersion);
      }
      if (ByteUtil.isNotEmpty(channel)) {
        writer.writeString(14, channel);
      }
      if (ByteUtil.isNotEmpty(token)) {
        writer.writeString(15, token);
      }
    }

    /**
     * Varint tags are the field number times eight, from version at 1*8 = 8 to sdkLevel at 10*8 =
     * 80. String tags add two, so appKey is 11*8+2 = 90 and token is 15*8+2 = 122.
     */
    @Override
    public boolean parseField(int tag, CodedReader in) throws IOException {
      switch (tag) {
        case 8: version = in.readInt32(); break;
        case 16: protocol = in.readInt32(); break;
        case 24: flags = in.readInt32(); break;
        case 32: time = in.readInt64(); break;
        case 40: seq = in.readInt64(); break;
        case 48: mcc = in.readInt32(); break;
        case 56: mnc = in.readInt32(); break;
        case 64: lac = in.readInt32(); break;
        case 72: cid = in.readInt32(); break;
        case 80: sdkLevel = in.readInt32(); break;
        case 90: appKey = in.readString(); break;
        case 98: appId = in.readString(); break;
        case 106: sdkVersion = in.readString(); break;
        case 114: channel = in.readString(); break;
        case 122: token = in.readString(); break;
        default: return false;
      }
      return true;
    }
  }

  /**
   * Cell record used both for LocationMessage.cellLocations and for ScanResult2.cells; it can hold
   * one nested CellLacInfo under field 10.
   */
  public static final class CellLocation2 extends ProtoMessage {

    /**
     * 移动国家码
     */
    public int mcc;

    /**
     * 移动网络号
     */
    public int mnc;

    /**
     * 位置区码
     */
    public int lac;

    /**
     * 基站id
     */
    public long cellId;

    /**
     * PSC
     */
    public int psc;

    /**
     * 信号强度
     */
    public int rssi;

    /**
     * TA
     */
    public int ta;

    /**
     * 误码率
     */
    public int ber;

    /**
     * 信号
     */
    public int signal;

    /**
     * 基站数据详情
     *
     * @see CellLacInfo
     */
    public CellLacInfo cellInfo;

    /**
     * 其他附加
     */
    public int extra;

    @Override
    public void writeTo(ProtoWriter writer) throws IOException {
      // Integer.MAX_VALUE 表示未知，按 65535 写出
      if (mcc != 0) {
        // Only mcc, mnc and lac are remapped. parseField stores whatever arrives, so an mcc
        // written from Integer.MAX_VALUE reads back as 65535, not as Integer.MAX_VALUE.
        writer.writeInt32(1, mcc == Integer.MAX_VALUE ? 65535 : mcc);
      }
      if (mnc != 0) {
        // The comparison is reversed compared with mcc and lac, but the mapping is the same: any
        // mnc other than Integer.MAX_VALUE is written unchanged.
        writer.writeInt32(2, mnc != Integer.MAX_VALUE ? mnc : 65535);
      }
      if (lac != 0) {
        writer.writeInt32(3, lac == Integer.MAX_VALUE ? 65535 : lac);
      }

      // cellId is a long and is written with writeInt64, unlike the int32 fields around it.
      if (cellId != 0)  {
        writer.writeInt64(4, cellId);
      }
      // psc uses the zigzag sint32 form on both write and read, so a small negative value stays
      // short on the wire: -1 zigzags to 1.
      if (psc != 0) {
        writer.writeSInt32(5, psc);
      }
      if (rssi != 0) {
        writer.writeInt32(6, rssi);
      }
      if (ta != 0) {
        writer.writeInt32(7, ta);
      }
      if (ber != 0) {
        writer.writeInt32(8, ber);
      }
      if (signal != 0) {
        writer.writeInt32(9, signal);
      }
      // On parse, tag 82 = 10*8+2 rebuilds this nested message.
      if (null != cellInfo) {
        writer.writeMessage(10, cellInfo);
      }
      // Field 15 as a varint gives tag 15*8 = 120 in parseField.
      if (extra != 0) {
        writer.writeInt32(15, extra);
      }
    }

    /**
     * Tags 8 to 72 are fields 1 to 9 as varints, with 40 read through readSInt32 to match
     * writeSInt32.
     */
    @Override
    public boolean parseField(int tag, CodedReader in) throws IOException {
      switch (tag) {
        case 8: mcc = in.readInt32(); break;
        case 16: mnc = in.readInt32(); break;
        case 24: lac = in.readInt32(); break;
        case 32: cellId = in.readInt64(); break;
        case 40: psc = in.readSInt32(); break;
        case 48: rssi = in.readInt32(); break;
        case 56: ta = in.readInt32(); break;
        case 64: ber = in.readInt32(); break;
        case 72: signal = in.readInt32(); break;
        case 82: { int limit = MsgNesterEnterAndExit(in); cellInfo = (CellLacInfo) new CellLacInfo().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
        case 120: extra = in.readInt32(); break;
        default: return false;
      }
      return true;
    }
  }

  /**
   * Five int32 fields numbered 1 to 5, each written only when nonzero; longitude and latitude are
   * held as ints, and nothing here scales them.
   */
  public static final class CellLacInfo extends ProtoMessage {

    public int lac;

    public int cid;

    public int mcc;

    public int longitude;

    /**
     * 当前Cell的rssi
     */
    public int latitude;

    @Override
    public void writeTo(ProtoWriter writer) throws IOException {
      if (lac != 0) {
        writer.writeInt32(1, lac);
      }
      if (cid != 0) {
        writer.writeInt32(2, cid);
      }
      if (mcc != 0) {
        writer.writeInt32(3, mcc);
      }
      if (longitude != 0) {
        writer.writeInt32(4, longitude);
      }
      if (latitude != 0) {
        writer.writeInt32(5, latitude);
      }
    }

    /**
     * Tags 8, 16, 24, 32 and 40 are fields 1 to 5 as varints.
     */
    @Override
    public boolean parseField(int tag, CodedReader in) throws IOException {
      switch (tag) {
        case 8: lac = in.readInt32(); break;
        case 16: cid = in.readInt32(); break;
        case 24: mcc = in.readInt32(); break;
        case 32: longitude = in.readInt32(); break;
        case 40: latitude = in.readInt32(); break;
        default: return false;
      }
      return true;
    }
  }

  /**
   * Record with fields 1 to 5 and 15. bssid is held as a long and written with writeInt64, and
   * rssi uses zigzag sint32, so a negative reading encodes compactly.
   */
  public static final class WifiEntry extends ProtoMessage {

    public long bssid;

    public int rssi;

    public String ssid;

    public int frequency;

    public int channel;

    public int capability;

    @Override
    public void writeTo(ProtoWriter writer) throws IOException {
      if (bssid != 0) {
        writer.writeInt64(1, bssid);
      }
      if (rssi != 0) {
        writer.writeSInt32(2, rssi);
      }
      if (ByteUtil.isNotEmpty(ssid)) {
        writer.writeString(3, ssid);
      }
      if (frequency != 0) {
        writer.writeInt32(4, frequency);
      }
      if (channel != 0) {
        writer.writeInt32(5, channel);
      }
      if (capability != 0) {
        writer.writeInt32(15, capability);
      }
    }

    /**
     * ssid is the only length-delimited field, at tag 3*8+2 = 26; capability in field 15 becomes
     * tag 120.
     */
    @Override
    public boolean parseField(int tag, CodedReader in) throws IOException {
      switch (tag) {
        case 8: bssid = in.readInt64(); break;
        case 16: rssi = in.readSInt32(); break;
        case 26: ssid = in.readString(); break;
        case 32: frequency = in.readInt32(); break;
        case 40: channel = in.readInt32(); break;
        case 120: capability = in.readInt32(); break;
        default: return false;
      }
      return true;
    }
  }

  /**
   * Record of twelve fields numbered 1 to 12: timestamp is 64-bit, bssid is raw bytes, ssid is a
   * string, signal is zigzag sint32, and the rest are plain int32.
   */
  public static final class CellEntry extends ProtoMessage {

    public long timestamp;

    /**
     * Unlike the byte fields that start as empty arrays, bssid starts as null until it is parsed
     * or set.
     */
    public byte[] bssid;

    public int psc;

    public int channel;

    public int signal;

    public int lac;

    public int frequency;

    public String ssid;

    public int mnc;

    public int count;

    public int extra;

    public int flags;


    @Override
    public void writeTo(ProtoWriter writer) throws IOException {
      if (timestamp != 0) {
        writer.writeInt64(1, timestamp);
      }
      if (ByteUtil.isNotEmpty(bssid)) {
        writer.writeBytes(2, bssid);
      }
      if (psc != 0) {
        writer.writeInt32(3, psc);
      }
      if (channel != 0) {
        writer.writeInt32(4, channel);
      }
      if (signal != 0) {
        writer.writeSInt32(5, signal);
      }
      if (lac != 0) {
        writer.writeInt32(6, lac);
      }
      if (frequency != 0) {
        writer.writeInt32(7, frequency);
      }
      if (ByteUtil.isNotEmpty(ssid)) {
        writer.writeString(8, ssid);
      }
      if (mnc != 0) {
        writer.writeInt32(9, mnc);
      }
      if (count != 0) {
        writer.writeInt32(10, count);
      }
      if (extra != 0) {
        writer.writeInt32(11, extra);
      }
      if (flags != 0) {
        writer.writeInt32(12, flags);
      }
    }

    /**
     * The length-delimited tags are 18 for bssid (2*8+2) and 66 for ssid (8*8+2); the other ten
     * are varint tags, each the field number times eight, from 8 to 96.
     */
    @Override
    public boolean parseField(int tag, CodedReader in) throws IOException {
      switch (tag) {
        case 8: timestamp = in.readInt64(); break;
        case 18: bssid = in.readBytes(); break;
        case 24: psc = in.readInt32(); break;
        case 32: channel = in.readInt32(); break;
        case 40: signal = in.readSInt32(); break;
        case 48: lac = in.readInt32(); break;
        case 56: frequency = in.readInt32(); break;
        case 66: ssid = in.readString(); break;
        case 72: mnc = in.readInt32(); break;
        case 80: count = in.readInt32(); break;
        case 88: extra = in.readInt32(); break;
        case 96: flags = in.readInt32(); break;
        default: return false;
      }
      return true;
    }
  }

  /**
   * Four int32 codes in fields 1 to 4, at tags 8 to 32; a code of 0 is never written and so reads
   * back as the default 0.
   */
  public static final class NetworkStatus2 extends ProtoMessage {

    /**
     * 当前无线类型
     */
    public int radioType;

    /**
     * 具体网络类型
     */
    public int networkType;

    /**
     * 当前sim卡状态
     */
    public int simState;

    /**
     * 当前来源网络状态
     */
    public int dataState;


    @Override
    public void writeTo(ProtoWriter writer) throws IOException {
      if (radioType != 0) {
        writer.writeInt32(1, radioType);
      }
      if (networkType != 0) {
        writer.writeInt32(2, networkType);
      }
      if (simState != 0) {
        writer.writeInt32(3, simState);
      }
      if (dataState != 0) {
        writer.writeInt32(4, dataState);
      }
    }

    @Override
    public boolean parseField(int tag, CodedReader in) throws IOException {
      switch (tag) {
        case 8: radioType = in.readInt32(); break;
        case 16: networkType = in.readInt32(); break;
        case 24: simState = in.readInt32(); break;
        case 32: dataState = in.readInt32(); break;
        default: return false;
      }
      return true;
    }
  }

  /**
   * Three raw byte blocks in fields 1 to 3 and three repeated nested lists in fields 4 to 6. The
   * arrays start empty and the lists start empty. cells reuses CellLocation2, and both signal
   * lists hold CellSignalInfo.
   */
  public static final class ScanResult2 extends ProtoMessage {

    /**
     * Wifi 扫描结果原始数据
     */
    public byte[] wifiRaw = new byte[0];

    /**
     * 基站 扫描结果原始数据
     */
    public byte[] cellRaw = new byte[0];

    /**
     * 其它扫描结果数据
     */
    public byte[] extraRaw = new byte[0];

    /**
     * 当前基站小区信息
     */
    public List<CellLocation2> cells = new ArrayList<CellLocation2>();

    /**
     * 当前基站邻区信息
     */
    public List<CellSignalInfo> cellSignals = new ArrayList<CellSignalInfo>();

    /**
     * wifi列表
     */
    public List<CellSignalInfo> wifiSignals = new ArrayList<CellSignalInfo>();

    /**
     * The raw blocks come first, then each list in turn. cellSignals and wifiSignals hold the same
     * type, and only field number 5 versus 6 tells them apart on the wire.
     */
    @Override
    public void writeTo(ProtoWriter writer) throws IOException {
      if (ByteUtil.isNotEmpty(wifiRaw)) {
        writer.writeBytes(1, wifiRaw);
      }
      if (ByteUtil.isNotEmpty(cellRaw)) {
        writer.writeBytes(2, cellRaw);
      }
      if (ByteUtil.isNotEmpty(extraRaw)) {
        writer.writeBytes(3, extraRaw);
      }
      for (int i = 0; i < cells.size(); i++) {
        writer.writeMessage(4, cells.get(i));
      }
      for (int i = 0; i < cellSignals.size(); i++) {
        writer.writeMessage(5, cellSignals.get(i));
      }
      for (int i = 0; i < wifiSignals.size(); i++) {
        writer.writeMessage(6, wifiSignals.get(i));
      }
    }

    /**
     * Tags 10, 18 and 26 are the byte fields 1 to 3, and a repeated one replaces the earlier
     * array. Tags 34, 42 and 50 are the lists 4 to 6, and each occurrence adds one element.
     */
    @Override
    public boolean parseField(int tag, CodedReader in) throws IOException {
      switch (tag) {
        case 10: wifiRaw = in.readBytes(); break;
        case 18: cellRaw = in.readBytes(); break;
        case 26: extraRaw = in.readBytes(); break;
        case 34: { int limit = MsgNesterEnterAndExit(in); cells.add((CellLocation2) new CellLocation2().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
        case 42: { int limit = MsgNesterEnterAndExit(in); cellSignals.add((CellSignalInfo) new CellSignalInfo().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
        case 50: { int limit = MsgNesterEnterAndExit(in); wifiSignals.add((CellSignalInfo) new CellSignalInfo().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
        default: return false;
      }
      return true;
    }
  }

  /**
   * Thirteen strings in fields 1 to 13, each written only when ByteUtil.isNotEmpty accepts it; a
   * field absent from the input stays null.
   */
  public static final class DeviceInfo extends ProtoMessage {

    /**
     * IMEI
     */
    public String imei;

    /**
     * IMSI
     */
    public String imsi;

    /**
     * 设备型号
     */
    public String model;

    /**
     * 设备生产商
     */
    public String manufacturer;

    /**
     * 操作系统名称
     */
    public String osName;

    /**
     * 操作系统版本
     */
    public String osVersion;

    /**
     * 版本信息
     */
    public String sdkVersion;

    /**
     * 宿主应用版本
     */
    public String appVersion;

    /**
     * 宿主应用包名
     */
    public String packageName;

    /**
     * 地区
     */
    public String locale;

    /**
     * carrier
     */
    public String carrier;

    /**
     * 运营商代码
     */
    public String networkOperator;

    /**
     * 设备ID
     */
    public String deviceId;


    @Override
    public void writeTo(ProtoWriter writer) throws IOException {
      if (ByteUtil.isNotEmpty(imei)) {
        writer.writeString(1, imei);
      }
      if (ByteUtil.isNotEmpty(imsi)) {
        writer.writeString(2, imsi);
      }
      if (ByteUtil.isNotEmpty(model)) {
        writer.writeString(3, model);
      }
      if (ByteUtil.isNotEmpty(manufacturer)) {
        writer.writeString(4, manufacturer);
      }
      if (ByteUtil.isNotEmpty(osName)) {
        writer.writeString(5, osName);
      }
      if (ByteUtil.isNotEmpty(osVersion)) {
        writer.writeString(6, osVersion);
      }
      if (ByteUtil.isNotEmpty(sdkVersion)) {
        writer.writeString(7, sdkVersion);
      }
      if (ByteUtil.isNotEmpty(appVersion)) {
        writer.writeString(8, appVersion);
      }
      if (ByteUtil.isNotEmpty(packageName)) {
        writer.writeString(9, packageName);
      }
      if (ByteUtil.isNotEmpty(locale)) {
        writer.writeString(10, locale);
      }
      if (ByteUtil.isNotEmpty(carrier)) {
        writer.writeString(11, carrier);
      }
      if (ByteUtil.isNotEmpty(networkOperator)) {
        writer.writeString(12, networkOperator);
      }
      if (ByteUtil.isNotEmpty(deviceId)) {
        writer.writeString(13, deviceId);
      }
    }

    /**
     * All fields are strings of wire type 2, so each tag is the field number times eight plus two:
     * imei is 1*8+2 = 10, up to deviceId at 13*8+2 = 106.
     */
    @Override
    public boolean parseField(int tag, CodedReader in) throws IOException {
      switch (tag) {
        case 10: imei = in.readString(); break;
        case 18: imsi = in.readString(); break;
        case 26: model = in.readString(); break;
        case 34: manufacturer = in.readString(); break;
        case 42: osName = in.readString(); break;
        case 50: osVersion = in.readString(); break;
        case 58: sdkVersion = in.readString(); break;
        case 66: appVersion = in.readString(); break;
        case 74: packageName = in.readString(); break;
        case 82: locale = in.readString(); break;
        case 90: carrier = in.readString(); break;
        case 98: networkOperator = in.readString(); break;
        case 106: deviceId = in.readString(); break;
        default: return false;
      }
      return true;
    }
  }

  /**
   * Five int32 fields numbered 1 to 5, skipped on write when zero, and shared by both signal lists
   * of ScanResult2.
   */
  public static final class CellSignalInfo extends ProtoMessage {

    /**
     * 类型
     */
    public int signalType;

    /**
     * 等级
     */
    public int level;

    /**
     * 移动国家代码
     */
    public int mcc;

    /**
     * 移动网络代码
     */
    public int mnc;

    /**
     * 定时提前量
     */
    public int ta;


    @Override
    public void writeTo(ProtoWriter writer) throws IOException {
      if (signalType != 0) {
        writer.writeInt32(1, signalType);
      }
      if (level != 0) {
        writer.writeInt32(2, level);
      }
      if (mcc != 0) {
        writer.writeInt32(3, mcc);
      }
      if (mnc != 0) {
        writer.writeInt32(4, mnc);
      }
      if (ta != 0) {
        writer.writeInt32(5, ta);
      }
      
    }

    /**
     * Tags 8 to 40 are fields 1 to 5 as varints; a record whose fields were all zero on write
     * parses back with every field at 0.
     */
    @Override
    public boolean parseField(int tag, CodedReader in) throws IOException {
      switch (tag) {
        case 8: signalType = in.readInt32(); break;
        case 16: level = in.readInt32(); break;
        case 24: mcc = in.readInt32(); break;
        case 32: mnc = in.readInt32(); break;
        case 40: ta = in.readInt32(); break;
        default: return false;
      }
      return true;
    }
  }

}

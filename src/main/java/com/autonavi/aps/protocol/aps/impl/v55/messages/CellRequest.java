/*
 * Defines a request message tree that is written to and read from a protobuf-style wire format
 * through ProtoWriter and CodedReader. CellRequest is the root, and its nested classes are the
 * sub-messages embedded in it or in each other. CellInfo2 appears both at the top level and inside
 * WifiList, CountSet sits inside CellInfo2, and MetricSet sits inside WifiList. Every class pairs
 * a writeTo that emits only non-default fields with a parseField that maps one raw tag to a field.
 * Nested messages are rebuilt by running mergeFrom on a fresh instance between
 * MsgNesterEnterAndExit and MsgNesterExitByEndTag, so the object tree mirrors the byte nesting.
 */
package com.autonavi.aps.protocol.aps.impl.v55.messages;

import com.autonavi.aps.protocol.aps.common.util.ByteUtil;
import com.autonavi.aps.protocol.aps.impl.v56.model.CodedReader;
import com.autonavi.aps.protocol.aps.impl.v56.model.ProtoWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields 2, 3 and 4 are repeated and may occur any number of times; the other fields are singular.
 */
public final class CellRequest extends ProtoMessage2 {

    public DeviceInfo deviceInfo;

    /**
     * Lists start empty rather than null, so writeTo can loop over them and parseField can append
     * without checks; assigning null here would make either method throw.
     */
    public List<CellInfo2> cells = new ArrayList<>();

    public List<WifiRecord> wifis = new ArrayList<>();

    public List<CellRecord> cellRecords = new ArrayList<>();

    public LacInfo lacInfo;

    public WifiList wifiInfoList;

    public AddressInfo addressInfo;

    /**
     * Starts as an empty array, so writeTo skips it until real bytes are assigned; a parsed value
     * replaces it whole.
     */
    public byte[] extra = new byte[0];

    /**
     * Writes fields in ascending field-number order, and each list element becomes its own
     * length-delimited entry under the same number, so three cells produce three field-2 entries
     * in list order. Null sub-messages and empty lists add nothing.
     */
    @Override
    public final void writeTo(ProtoWriter proto) throws IOException {
        if (deviceInfo != null) {
            proto.writeMessage(1, deviceInfo);
        }
        for (int i = 0; i < cells.size(); i++) {
            proto.writeMessage(2, cells.get(i));
        }
        for (int i = 0; i < wifis.size(); i++) {
            proto.writeMessage(3, wifis.get(i));
        }
        for (int i = 0; i < cellRecords.size(); i++) {
            proto.writeMessage(4, cellRecords.get(i));
        }
        if (lacInfo != null) {
            proto.writeMessage(5, lacInfo);
        }
        if (wifiInfoList != null) {
            proto.writeMessage(6, wifiInfoList);
        }
        if (addressInfo != null) {
            proto.writeMessage(7, addressInfo);
        }
        // Field 15 carries raw bytes, not a message, and an empty array is left out just like a
        // null sub-message.
        if (ByteUtil.isNotEmpty(extra)) {
            proto.writeBytes(15, extra);
        }
    }

    /**
     * The tag is the field number shifted left by three with the wire type in the low bits, so
     * field 1 as a length-delimited message is 1<<3|2 = 10. Returns true when the tag was consumed
     * and false otherwise, which leaves that tag to the caller.
     */
    @Override
    public boolean parseField(int tag, CodedReader in) throws IOException {
      switch (tag) {
        // Each nested message is decoded into a new instance, and the limit from
        // MsgNesterEnterAndExit is handed back to MsgNesterExitByEndTag after mergeFrom, so the
        // two calls must stay paired around it. For a singular field like this one, a second
        // occurrence replaces the earlier object instead of merging into it.
        case 10: { int limit = MsgNesterEnterAndExit(in); deviceInfo = (DeviceInfo) new DeviceInfo().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
        // Repeated fields append, so the list keeps wire order and duplicate entries stay
        // separate.
        case 18: { int limit = MsgNesterEnterAndExit(in); cells.add((CellInfo2) new CellInfo2().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
        case 26: { int limit = MsgNesterEnterAndExit(in); wifis.add((WifiRecord) new WifiRecord().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
        case 34: { int limit = MsgNesterEnterAndExit(in); cellRecords.add((CellRecord) new CellRecord().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
        case 42: { int limit = MsgNesterEnterAndExit(in); lacInfo = (LacInfo) new LacInfo().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
        case 50: { int limit = MsgNesterEnterAndExit(in); wifiInfoList = (WifiList) new WifiList().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
        case 58: { int limit = MsgNesterEnterAndExit(in); addressInfo = (AddressInfo) new AddressInfo().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
        // Field 15 with wire type 2 gives 15<<3|2 = 122; a later occurrence overwrites the earlier
        // array.
        case 122: extra = in.readBytes(); break;
        default: return false;
      }
      return true;
    }

    /**
     * Holds only strings, numbered 1 to 13, all sent length-delimited.
     */
    public static final class AddressInfo extends ProtoMessage2 {

        public String imsi;

        public String md5;

        public String carrierType;

        public String carrierCode;

        public String networkType;

        public String ac;

        public String xc;

        public String it;

        public String ct;

        public String stm;

        public String api;

        public String desc;

        public String imei;

        /**
         * imei is written first as field 1 even though it is declared last; the field number, not
         * declaration order, ties writer to parser. Strings that isNotEmpty rejects are skipped,
         * so parsing the output into a fresh instance leaves them null.
         */
        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (ByteUtil.isNotEmpty(imei)) {
                proto.writeString(1, imei);
            }
            if (ByteUtil.isNotEmpty(imsi)) {
                proto.writeString(2, imsi);
            }
            if (ByteUtil.isNotEmpty(md5)) {
                proto.writeString(3, md5);
            }
            if (ByteUtil.isNotEmpty(carrierType)) {
                proto.writeString(4, carrierType);
            }
            if (ByteUtil.isNotEmpty(carrierCode)) {
                proto.writeString(5, carrierCode);
            }
            if (ByteUtil.isNotEmpty(networkType)) {
                proto.writeString(6, networkType);
            }
            if (ByteUtil.isNotEmpty(ac)) {
                proto.writeString(7, ac);
            }
            if (ByteUtil.isNotEmpty(xc)) {
                proto.writeString(8, xc);
            }
            if (ByteUtil.isNotEmpty(it)) {
                proto.writeString(9, it);
            }
            if (ByteUtil.isNotEmpty(ct)) {
                proto.writeString(10, ct);
            }
            if (ByteUtil.isNotEmpty(stm)) {
                proto.writeString(11, stm);
            }
            if (ByteUtil.isNotEmpty(api)) {
                proto.writeString(12, api);
            }
            if (ByteUtil.isNotEmpty(desc)) {
                proto.writeString(13, desc);
            }
        }

        /**
         * The tags step by 8 because each field number rises by one while the wire type stays 2,
         * for example field 13 gives 13<<3|2 = 106.
         */
        @Override
        public boolean parseField(int tag, CodedReader in) throws IOException {
          switch (tag) {
            case 10: imei = in.readString(); break;
            case 18: imsi = in.readString(); break;
            case 26: md5 = in.readString(); break;
            case 34: carrierType = in.readString(); break;
            case 42: carrierCode = in.readString(); break;
            case 50: networkType = in.readString(); break;
            case 58: ac = in.readString(); break;
            case 66: xc = in.readString(); break;
            case 74: it = in.readString(); break;
            case 82: ct = in.readString(); break;
            case 90: stm = in.readString(); break;
            case 98: api = in.readString(); break;
            case 106: desc = in.readString(); break;
            default: return false;
          }
          return true;
        }
    }

    /**
     * Varint fields 1 to 10 are followed by strings 11 to 15. latitude and longitude are 64-bit,
     * while the gps pair is 32-bit and numbered longitude first.
     */
    public static final class DeviceInfo extends ProtoMessage2 {

        public int version;

        public int clientType;

        public int dip;

        public long latitude;

        public long longitude;

        public int gpsLongitude;

        public int gpsLatitude;

        public int accuracy;

        public int timestamp;

        public int protocolType;

        public String ip;

        public String port;

        public String ms;

        public String channel;

        public String rgc;

        /**
         * A zero value is omitted, and because the parser leaves absent fields at 0, a real zero
         * still reads back as 0 but cannot be told apart from a field that was never set.
         */
        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (version != 0) {
                proto.writeInt32(1, version);
            }
            if (clientType != 0) {
                proto.writeInt32(2, clientType);
            }
            if (dip != 0) {
                proto.writeInt32(3, dip);
            }
            if (latitude != 0) {
                proto.writeInt64(4, latitude);
            }
            if (longitude != 0) {
                proto.writeInt64(5, longitude);
            }
            if (gpsLongitude != 0) {
                proto.writeInt32(6, gpsLongitude);
            }
            if (gpsLatitude != 0) {
                proto.writeInt32(7, gpsLatitude);
            }
            if (accuracy != 0) {
                proto.writeInt32(8, accuracy);
            }
            if (timestamp != 0) {
                proto.writeInt32(9, timestamp);
            }
            if (protocolType != 0) {
                proto.writeInt32(10, protocolType);
            }
            if (ByteUtil.isNotEmpty(ip)) {
                proto.writeString(11, ip);
            }
            if (ByteUtil.isNotEmpty(port)) {
                proto.writeString(12, port);
            }
            if (ByteUtil.isNotEmpty(ms)) {
                proto.writeString(13, ms);
            }
            if (ByteUtil.isNotEmpty(channel)) {
                proto.writeString(14, channel);
            }
            if (ByteUtil.isNotEmpty(rgc)) {
                proto.writeString(15, rgc);
            }
        }

        /**
         * Varint fields use wire type 0, so their tags are plain multiples of 8 (field 4 gives
         * 32). The strings from field 11 onward add 2, so field 11 gives 90.
         */
        @Override
        public boolean parseField(int tag, CodedReader in) throws IOException {
          switch (tag) {
            case 8: version = in.readInt32(); break;
            case 16: clientType = in.readInt32(); break;
            case 24: dip = in.readInt32(); break;
            // This field is read as int64 to match writeInt64; reading it as int32 would cut off
            // values that need more than 32 bits.
            case 32: latitude = in.readInt64(); break;
            case 40: longitude = in.readInt64(); break;
            case 48: gpsLongitude = in.readInt32(); break;
            case 56: gpsLatitude = in.readInt32(); break;
            case 64: accuracy = in.readInt32(); break;
            case 72: timestamp = in.readInt32(); break;
            case 80: protocolType = in.readInt32(); break;
            case 90: ip = in.readString(); break;
            case 98: port = in.readString(); break;
            case 106: ms = in.readString(); break;
            case 114: channel = in.readString(); break;
            case 122: rgc = in.readString(); break;
            default: return false;
          }
          return true;
        }
    }

    /**
     * Wraps three byte-array fields and three repeated sub-message lists. contexts and hisLocCtxs
     * share the MetricSet type and are told apart only by field number, 5 versus 6.
     */
    public static final class WifiList extends ProtoMessage2 {

        public byte[] apMac = new byte[0];

        public byte[] ssid = new byte[0];

        public byte[] orientation = new byte[0];

        public List<CellInfo2> cells = new ArrayList<>();

        public List<MetricSet> contexts = new ArrayList<>();

        public List<MetricSet> hisLocCtxs = new ArrayList<>();

        /**
         * Byte arrays start empty, so an instance that was never filled writes nothing at all.
         */
        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (ByteUtil.isNotEmpty(apMac)) {
                proto.writeBytes(1, apMac);
            }
            if (ByteUtil.isNotEmpty(ssid)) {
                proto.writeBytes(2, ssid);
            }
            if (ByteUtil.isNotEmpty(orientation)) {
                proto.writeBytes(3, orientation);
            }
            for (int i = 0; i < cells.size(); i++) {
                proto.writeMessage(4, cells.get(i));
            }
            // Every contexts entry is written before any hisLocCtxs entry. The parser sorts
            // entries by field number, so entries interleaved on the wire still land in the right
            // lists.
            for (int i = 0; i < contexts.size(); i++) {
                proto.writeMessage(5, contexts.get(i));
            }
            for (int i = 0; i < hisLocCtxs.size(); i++) {
                proto.writeMessage(6, hisLocCtxs.get(i));
            }
        }

        @Override
        public boolean parseField(int tag, CodedReader in) throws IOException {
          switch (tag) {
            case 10: apMac = in.readBytes(); break;
            case 18: ssid = in.readBytes(); break;
            case 26: orientation = in.readBytes(); break;
            // Uses the same nested-read pattern as the root, appending one CellInfo2 for each
            // occurrence of field 4.
            case 34: { int limit = MsgNesterEnterAndExit(in); cells.add((CellInfo2) new CellInfo2().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
            case 42: { int limit = MsgNesterEnterAndExit(in); contexts.add((MetricSet) new MetricSet().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
            case 50: { int limit = MsgNesterEnterAndExit(in); hisLocCtxs.add((MetricSet) new MetricSet().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
            default: return false;
          }
          return true;
        }
    }

    public static final class CellRecord extends ProtoMessage2 {

        public long mac;

        public byte[] name;

        public int rssi;

        public int txPower;

        public int major;

        public int minor;

        public int time;

        public String uuid;

        public int deviceClass;

        public int bondState;

        public int deviceType;

        public int age;

        /**
         * major is the only field here written as sint32; the others use int32 or int64, and the
         * parser must match each choice.
         */
        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (mac != 0) {
                proto.writeInt64(1, mac);
            }
            if (ByteUtil.isNotEmpty(name)) {
                proto.writeBytes(2, name);
            }
            if (rssi != 0) {
                proto.writeInt32(3, rssi);
            }
            if (txPower != 0) {
                proto.writeInt32(4, txPower);
            }
            if (major != 0) {
                // sint32 uses zigzag encoding, so a small negative such as -1 becomes 1 and takes
                // one byte, while int32 spends ten bytes on any negative value.
                proto.writeSInt32(5, major);
            }
            if (minor != 0) {
                proto.writeInt32(6, minor);
            }
            if (time != 0) {
                proto.writeInt32(7, time);
            }
            if (ByteUtil.isNotEmpty(uuid)) {
                proto.writeString(8, uuid);
            }
            if (deviceClass != 0) {
                proto.writeInt32(9, deviceClass);
            }
            if (bondState != 0) {
                proto.writeInt32(10, bondState);
            }
            if (deviceType != 0) {
                proto.writeInt32(11, deviceType);
            }
            if (age != 0) {
                proto.writeInt32(12, age);
            }
        }

        @Override
        public boolean parseField(int tag, CodedReader in) throws IOException {
          switch (tag) {
            case 8: mac = in.readInt64(); break;
            // Raw bytes at field 2 give tag 2<<3|2 = 18, and a parsed value replaces the array.
            case 18: name = in.readBytes(); break;
            case 24: rssi = in.readInt32(); break;
            case 32: txPower = in.readInt32(); break;
            // This mirrors the writer's sint32. Decoding a zigzag value with plain readInt32 would
            // turn a stored 3, sent as 6, into 6.
            case 40: major = in.readSInt32(); break;
            case 48: minor = in.readInt32(); break;
            case 56: time = in.readInt32(); break;
            case 66: uuid = in.readString(); break;
            case 72: deviceClass = in.readInt32(); break;
            case 80: bondState = in.readInt32(); break;
            case 88: deviceType = in.readInt32(); break;
            case 96: age = in.readInt32(); break;
            default: return false;
          }
          return true;
        }
    }

    /**
     * Varint fields 1 to 9 are followed by an optional CountSet at field 10 and header at field
     * 15; numbers 11 to 14 are unused.
     */
    public static final class CellInfo2 extends ProtoMessage2 {

        public int lac;

        public int cid;

        public int signal;

        public long age;

        public int value;

        public int mnc;

        public int psc;

        public int networkType;

        public int radioType;

        public CountSet countSet;

        public int header;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            // Integer.MAX_VALUE is sent as 65535
            if (lac != 0) {
                // The mapping runs only one way: parseField stores whatever arrives, so a lac of
                // Integer.MAX_VALUE comes back as 65535 after a round trip. The zero check runs
                // first, so 0 is still omitted.
                proto.writeInt32(1, lac == Integer.MAX_VALUE ? 65535 : lac);
            }
            if (cid != 0) {
                proto.writeInt32(2, cid == Integer.MAX_VALUE ? 65535 : cid);
            }
            if (signal != 0) {
                proto.writeInt32(3, signal == Integer.MAX_VALUE ? 65535 : signal);
            }
            if (age != 0) {
                proto.writeInt64(4, age);
            }
            // value is zigzag-encoded as sint32, so negative values stay short, and parseField
            // reads it back with readSInt32.
            if (value != 0) {
                proto.writeSInt32(5, value);
            }
            if (mnc != 0) {
                proto.writeInt32(6, mnc);
            }
            if (psc != 0) {
                proto.writeInt32(7, psc);
            }
            if (networkType != 0) {
                proto.writeInt32(8, networkType);
            }
            if (radioType != 0) {
                proto.writeInt32(9, radioType);
            }
            if (countSet != null) {
                proto.writeMessage(10, countSet);
            }
            if (header != 0) {
                proto.writeInt32(15, header);
            }
        }

        /**
         * Field 15 as a varint gives 15<<3 = 120, the highest tag here. CountSet at field 10 is
         * length-delimited, so its tag is 10<<3|2 = 82.
         */
        @Override
        public boolean parseField(int tag, CodedReader in) throws IOException {
          switch (tag) {
            case 8: lac = in.readInt32(); break;
            case 16: cid = in.readInt32(); break;
            case 24: signal = in.readInt32(); break;
            case 32: age = in.readInt64(); break;
            case 40: value = in.readSInt32(); break;
            case 48: mnc = in.readInt32(); break;
            case 56: psc = in.readInt32(); break;
            case 64: networkType = in.readInt32(); break;
            case 72: radioType = in.readInt32(); break;
            case 82: { int limit = MsgNesterEnterAndExit(in); countSet = (CountSet) new CountSet().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
            case 120: header = in.readInt32(); break;
            default: return false;
          }
          return true;
        }
    }

    /**
     * Five varint fields, embedded only inside CellInfo2 at field 10.
     */
    public static final class CountSet extends ProtoMessage2 {

        public int mcc;

        public int mnc;

        public int areaCode;

        public int homeFlag;

        public int nearby;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (mcc != 0) {
                proto.writeInt32(1, mcc);
            }
            if (mnc != 0) {
                proto.writeInt32(2, mnc);
            }
            if (areaCode != 0) {
                proto.writeInt32(3, areaCode);
            }
            if (homeFlag != 0) {
                proto.writeInt32(4, homeFlag);
            }
            if (nearby != 0) {
                proto.writeInt32(5, nearby);
            }
        }

        /**
         * Each readInt32 mirrors a writeInt32, so a negative value still comes back correctly,
         * though on the wire it costs ten bytes.
         */
        @Override
        public boolean parseField(int tag, CodedReader in) throws IOException {
          switch (tag) {
            case 8: mcc = in.readInt32(); break;
            case 16: mnc = in.readInt32(); break;
            case 24: areaCode = in.readInt32(); break;
            case 32: homeFlag = in.readInt32(); break;
            case 40: nearby = in.readInt32(); break;
            default: return false;
          }
          return true;
        }
    }

    /**
     * All five fields are int32 with tags 8 to 40. WifiList carries this type under two different
     * field numbers.
     */
    public static final class MetricSet extends ProtoMessage2 {

        public int latitude;

        public int longitude;

        public int accuracy;

        public int type;

        public int time;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (latitude != 0) {
                proto.writeInt32(1, latitude);
            }
            if (longitude != 0) {
                proto.writeInt32(2, longitude);
            }
            if (accuracy != 0) {
                proto.writeInt32(3, accuracy);
            }
            if (type != 0) {
                proto.writeInt32(4, type);
            }
            if (time != 0) {
                proto.writeInt32(5, time);
            }
        }

        @Override
        public boolean parseField(int tag, CodedReader in) throws IOException {
          switch (tag) {
            case 8: latitude = in.readInt32(); break;
            case 16: longitude = in.readInt32(); break;
            case 24: accuracy = in.readInt32(); break;
            case 32: type = in.readInt32(); break;
            case 40: time = in.readInt32(); break;
            default: return false;
          }
          return true;
        }
    }

    /**
     * Four int32 varint fields numbered 1 to 4, each left out on write when it is zero.
     */
    public static final class LacInfo extends ProtoMessage2 {

        public int sid;

        public int nid;

        public int bid;

        public int longitude;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (sid != 0) {
                proto.writeInt32(1, sid);
            }
            if (nid != 0) {
                proto.writeInt32(2, nid);
            }
            if (bid != 0) {
                proto.writeInt32(3, bid);
            }
            if (longitude != 0) {
                proto.writeInt32(4, longitude);
            }
        }

        @Override
        public boolean parseField(int tag, CodedReader in) throws IOException {
          switch (tag) {
            case 8: sid = in.readInt32(); break;
            case 16: nid = in.readInt32(); break;
            case 24: bid = in.readInt32(); break;
            case 32: longitude = in.readInt32(); break;
            default: return false;
          }
          return true;
        }
    }

    /**
     * Sent as repeated field 3 of the root; header uses field number 15, the same as
     * CellInfo2.header.
     */
    public static final class WifiRecord extends ProtoMessage2 {

        public long mac;

        public int signal;

        public String ssid;

        public int age;

        public int load;

        public int header;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (mac != 0) {
                proto.writeInt64(1, mac);
            }
            if (signal != 0) {
                // signal is zigzag-encoded, so -70 becomes 139 and fits in two varint bytes, while
                // int32 would spend ten bytes on any negative value.
                proto.writeSInt32(2, signal);
            }
            if (ByteUtil.isNotEmpty(ssid)) {
                proto.writeString(3, ssid);
            }
            if (age != 0) {
                proto.writeInt32(4, age);
            }
            if (load != 0) {
                proto.writeInt32(5, load);
            }
            if (header != 0) {
                proto.writeInt32(15, header);
            }
        }

        @Override
        public boolean parseField(int tag, CodedReader in) throws IOException {
          switch (tag) {
            case 8: mac = in.readInt64(); break;
            // Tag 16 is field 2 as a varint. It must be read with readSInt32 to undo the zigzag
            // step, or -70 would come back as 139.
            case 16: signal = in.readSInt32(); break;
            case 26: ssid = in.readString(); break;
            case 32: age = in.readInt32(); break;
            case 40: load = in.readInt32(); break;
            // Tag 120 is field 15 with wire type 0; field numbers 6 to 14 are unused.
            case 120: header = in.readInt32(); break;
            default: return false;
          }
          return true;
        }
    }
}

package com.autonavi.aps.protocol.aps.impl.v55.messages;

import com.autonavi.aps.protocol.aps.common.util.ByteUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CellRequest extends ProtoMessage2 {

    public DeviceInfo deviceInfo;

    public List<CellInfo2> cells = new ArrayList<>();

    public List<WifiRecord> wifis = new ArrayList<>();

    public List<CellRecord> cellRecords = new ArrayList<>();

    public LacInfo lacInfo;

    public WifiList wifiInfoList;

    public AddressInfo addressInfo;

    public byte[] extra = new byte[0];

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
        if (ByteUtil.hasBytes(extra)) {
            proto.writeBytes(15, extra);
        }
    }

    public static final class AddressInfo extends ProtoMessage2 {

        public String street;

        public String city;

        public String district;

        public String province;

        public String country;

        public String postcode;

        public String road;

        public String number;

        public String poi;

        public String adcode;

        public String town;

        public String desc;

        public String model;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (ByteUtil.hasText(model)) {
                proto.writeString(1, model);
            }
            if (ByteUtil.hasText(street)) {
                proto.writeString(2, street);
            }
            if (ByteUtil.hasText(city)) {
                proto.writeString(3, city);
            }
            if (ByteUtil.hasText(district)) {
                proto.writeString(4, district);
            }
            if (ByteUtil.hasText(province)) {
                proto.writeString(5, province);
            }
            if (ByteUtil.hasText(country)) {
                proto.writeString(6, country);
            }
            if (ByteUtil.hasText(postcode)) {
                proto.writeString(7, postcode);
            }
            if (ByteUtil.hasText(road)) {
                proto.writeString(8, road);
            }
            if (ByteUtil.hasText(number)) {
                proto.writeString(9, number);
            }
            if (ByteUtil.hasText(poi)) {
                proto.writeString(10, poi);
            }
            if (ByteUtil.hasText(adcode)) {
                proto.writeString(11, adcode);
            }
            if (ByteUtil.hasText(town)) {
                proto.writeString(12, town);
            }
            if (ByteUtil.hasText(desc)) {
                proto.writeString(13, desc);
            }
        }
    }

    public static final class DeviceInfo extends ProtoMessage2 {

        public int deviceType;

        public int osVersion;

        public int platform;

        public long serialNumber;

        public long uid;

        public int mode;

        public int channel;

        public int source;

        public int status;

        public int level;

        public String model;

        public String brand;

        public String manufacturer;

        public String imsi;

        public String hardware;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (deviceType != 0) {
                proto.writeInt32(1, deviceType);
            }
            if (osVersion != 0) {
                proto.writeInt32(2, osVersion);
            }
            if (platform != 0) {
                proto.writeInt32(3, platform);
            }
            if (serialNumber != 0) {
                proto.writeInt64(4, serialNumber);
            }
            if (uid != 0) {
                proto.writeInt64(5, uid);
            }
            if (mode != 0) {
                proto.writeInt32(6, mode);
            }
            if (channel != 0) {
                proto.writeInt32(7, channel);
            }
            if (source != 0) {
                proto.writeInt32(8, source);
            }
            if (status != 0) {
                proto.writeInt32(9, status);
            }
            if (level != 0) {
                proto.writeInt32(10, level);
            }
            if (ByteUtil.hasText(model)) {
                proto.writeString(11, model);
            }
            if (ByteUtil.hasText(brand)) {
                proto.writeString(12, brand);
            }
            if (ByteUtil.hasText(manufacturer)) {
                proto.writeString(13, manufacturer);
            }
            if (ByteUtil.hasText(imsi)) {
                proto.writeString(14, imsi);
            }
            if (ByteUtil.hasText(hardware)) {
                proto.writeString(15, hardware);
            }
        }
    }

    public static final class WifiList extends ProtoMessage2 {

        public byte[] bssidBytes = new byte[0];

        public byte[] ssidBytes = new byte[0];

        public byte[] macBytes = new byte[0];

        public List<CellInfo2> cellList = new ArrayList<>();

        public List<MetricSet> wifiList = new ArrayList<>();

        public List<MetricSet> neighborList = new ArrayList<>();

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (ByteUtil.hasBytes(bssidBytes)) {
                proto.writeBytes(1, bssidBytes);
            }
            if (ByteUtil.hasBytes(ssidBytes)) {
                proto.writeBytes(2, ssidBytes);
            }
            if (ByteUtil.hasBytes(macBytes)) {
                proto.writeBytes(3, macBytes);
            }
            for (int i = 0; i < cellList.size(); i++) {
                proto.writeMessage(4, cellList.get(i));
            }
            for (int i = 0; i < wifiList.size(); i++) {
                proto.writeMessage(5, wifiList.get(i));
            }
            for (int i = 0; i < neighborList.size(); i++) {
                proto.writeMessage(6, neighborList.get(i));
            }
        }
    }

    public static final class CellRecord extends ProtoMessage2 {

        public long timestamp;

        public byte[] payload;

        public int type;

        public int level;

        public int offset;

        public int count;

        public int flags;

        public String label;

        public int index;

        public int size;

        public int range;

        public int weight;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (timestamp != 0) {
                proto.writeInt64(1, timestamp);
            }
            if (ByteUtil.hasBytes(payload)) {
                proto.writeBytes(2, payload);
            }
            if (type != 0) {
                proto.writeInt32(3, type);
            }
            if (level != 0) {
                proto.writeInt32(4, level);
            }
            if (offset != 0) {
                proto.writeSInt32(5, offset);
            }
            if (count != 0) {
                proto.writeInt32(6, count);
            }
            if (flags != 0) {
                proto.writeInt32(7, flags);
            }
            if (ByteUtil.hasText(label)) {
                proto.writeString(8, label);
            }
            if (index != 0) {
                proto.writeInt32(9, index);
            }
            if (size != 0) {
                proto.writeInt32(10, size);
            }
            if (range != 0) {
                proto.writeInt32(11, range);
            }
            if (weight != 0) {
                proto.writeInt32(12, weight);
            }
        }
    }

    public static final class CellInfo2 extends ProtoMessage2 {

        public int lac;

        public int cid;

        public int signal;

        public long timestamp;

        public int mcc;

        public int mnc;

        public int psc;

        public int networkType;

        public int radioType;

        public CountSet address;

        public int cellFlags;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            // Integer.MAX_VALUE is sent as 65535
            if (lac != 0) {
                proto.writeInt32(1, lac == Integer.MAX_VALUE ? 65535 : lac);
            }
            if (cid != 0) {
                proto.writeInt32(2, cid == Integer.MAX_VALUE ? 65535 : cid);
            }
            if (signal != 0) {
                proto.writeInt32(3, signal == Integer.MAX_VALUE ? 65535 : signal);
            }
            if (timestamp != 0) {
                proto.writeInt64(4, timestamp);
            }
            if (mcc != 0) {
                proto.writeSInt32(5, mcc);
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
            if (address != null) {
                proto.writeMessage(10, address);
            }
            if (cellFlags != 0) {
                proto.writeInt32(15, cellFlags);
            }
        }
    }

    public static final class CountSet extends ProtoMessage2 {

        public int value1;

        public int value2;

        public int value3;

        public int value4;

        public int value5;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (value1 != 0) {
                proto.writeInt32(1, value1);
            }
            if (value2 != 0) {
                proto.writeInt32(2, value2);
            }
            if (value3 != 0) {
                proto.writeInt32(3, value3);
            }
            if (value4 != 0) {
                proto.writeInt32(4, value4);
            }
            if (value5 != 0) {
                proto.writeInt32(5, value5);
            }
        }
    }

    public static final class MetricSet extends ProtoMessage2 {

        public int value1;

        public int value2;

        public int value3;

        public int value4;

        public int value5;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (value1 != 0) {
                proto.writeInt32(1, value1);
            }
            if (value2 != 0) {
                proto.writeInt32(2, value2);
            }
            if (value3 != 0) {
                proto.writeInt32(3, value3);
            }
            if (value4 != 0) {
                proto.writeInt32(4, value4);
            }
            if (value5 != 0) {
                proto.writeInt32(5, value5);
            }
        }
    }

    public static final class LacInfo extends ProtoMessage2 {

        public int value1;

        public int value2;

        public int value3;

        public int value4;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (value1 != 0) {
                proto.writeInt32(1, value1);
            }
            if (value2 != 0) {
                proto.writeInt32(2, value2);
            }
            if (value3 != 0) {
                proto.writeInt32(3, value3);
            }
            if (value4 != 0) {
                proto.writeInt32(4, value4);
            }
        }
    }

    public static final class WifiRecord extends ProtoMessage2 {

        public long timestamp;

        public int signal;

        public String ssid;

        public int channel;

        public int frequency;

        public int age;

        @Override
        public final void writeTo(ProtoWriter proto) throws IOException {
            if (timestamp != 0) {
                proto.writeInt64(1, timestamp);
            }
            if (signal != 0) {
                proto.writeSInt32(2, signal);
            }
            if (ByteUtil.hasText(ssid)) {
                proto.writeString(3, ssid);
            }
            if (channel != 0) {
                proto.writeInt32(4, channel);
            }
            if (frequency != 0) {
                proto.writeInt32(5, frequency);
            }
            if (age != 0) {
                proto.writeInt32(15, age);
            }
        }
    }
}

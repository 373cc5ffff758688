/*
 * Holds a decoded v56 location response and its nested messages, each filled by its own parseField
 * override as ProtoMessage.mergeFrom feeds it tags. Every case label is a full tag, (field << 3) |
 * wire type, so 0x42 is field 8 with type 2, and a field sent with another wire type misses its
 * case. A submessage is entered with MsgNesterEnterAndExit and parsed by a fresh instance's
 * mergeFrom up to the pushed limit. It is then left with MsgNesterExitByEndTag, which must get the
 * limit that the entry returned. Repeated fields append to lists, and a later occurrence of a
 * singular field replaces the earlier value.
 */
package com.autonavi.aps.protocol.aps.impl.v56.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * v56 协议响应模型。
 */
public final class LocationResponse extends ProtoMessage {
    public int version;                 // field 1  (0x08)：协议版本号
    public String source;               // field 2  (0x12)：来源标识
    public PairInfo pair;               // field 5  (0x2A)：key/value 对
    public CellRecord cell;             // field 6  (0x32)：基站记录
    public Flags flags;                 // field 7  (0x3A)：开关标志
    public List<LocationPoint> locations; // field 8  (0x42)：位置点（可多个）
    public List<Settings2> settings = new ArrayList<Settings2>(); // field 3  (0x1A)
    public DeviceInfo device;           // field 4  (0x22)：设备信息
    public byte[] payload = new byte[0]; // field 15 (0x7A)

    /**
     * Always returns true, so unknown tags are skipped here by skipField rather than by mergeFrom.
     */
    @Override
    public boolean parseField(int tag, CodedReader in) throws IOException {
        switch (tag) {
            case 0x08: version = in.readInt32(); break;
            case 0x12: source = in.readString(); break;
            // The limit returned on entry belongs to the outer message and is restored on exit, so
            // parsing resumes after the submessage's bytes. If the submessage stopped early at an
            // end-group tag, the exit check throws.
            case 0x22: { int limit = MsgNesterEnterAndExit(in); device = (DeviceInfo) new DeviceInfo().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
            case 0x2A: { int limit = MsgNesterEnterAndExit(in); pair = (PairInfo) new PairInfo().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
            case 0x32: { int limit = MsgNesterEnterAndExit(in); cell = (CellRecord) new CellRecord().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
            case 0x3A: { int limit = MsgNesterEnterAndExit(in); flags = (Flags) new Flags().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
            // The list is created on the first point, so locations stays null when the response
            // has none. Each 0x42 occurrence adds one point in wire order.
            case 0x42: { if (locations == null) { locations = new ArrayList<LocationPoint>(); } int limit = MsgNesterEnterAndExit(in); locations.add((LocationPoint) new LocationPoint().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
            // settings starts as an empty list, so this null check only matters if a caller set
            // the field to null.
            case 0x1A: { if (settings == null) { settings = new ArrayList<Settings2>(); } int limit = MsgNesterEnterAndExit(in); settings.add((Settings2) new Settings2().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
            default:
                // Field 15, type 2, read as a copied byte array; payload keeps its empty-array
                // default when the field is absent.
                if (tag == 0x7A) {
                    payload = in.readBytes();
                } else {
                    in.skipField(tag);
                }
        }
        return true;
    }

    /**
     * Unknown tags are skipped inside parseField, so it never returns false.
     */
    public static final class PairInfo extends ProtoMessage {
        public String key;   // field 1 (0x0A)
        public String value; // field 2 (0x12)

        @Override
        public boolean parseField(int tag, CodedReader in) {
            switch (tag) {
                case 0x0A: key = in.readString(); break;
                case 0x12: value = in.readString(); break;
                default: in.skipField(tag);
            }
            return true;
        }
    }

    /**
     * Numeric fields are plain varints except signal, which uses zigzag so that small negative
     * values stay short.
     */
    public static final class CellRecord extends ProtoMessage {
        public int cellId;   // field 1 (0x08)
        public int lac;      // field 2 (0x10)
        public int mcc;      // field 3 (0x18)
        public int mnc;      // field 4 (0x20)
        public String operator; // field 5 (0x2A)
        public int signal;   // field 6 (0x30, sint32/zigzag)
        public long time;    // field 7 (0x38)
        public byte[] raw;   // field 12 (0x62)

        @Override
        public boolean parseField(int tag, CodedReader in) {
            switch (tag) {
                case 0x08: cellId = in.readInt32(); break;
                case 0x10: lac = in.readInt32(); break;
                case 0x18: mcc = in.readInt32(); break;
                case 0x20: mnc = in.readInt32(); break;
                case 0x2A: operator = in.readString(); break;
                // Zigzag example: a wire value of 3 gives -2, and 4 gives 2.
                case 0x30: signal = in.readSInt32(); break;
                // Read as a full 64-bit varint, while the int fields above keep only the low 32
                // bits.
                case 0x38: time = in.readInt64(); break;
                case 0x62: raw = in.readBytes(); break;
                default: in.skipField(tag);
            }
            return true;
        }
    }

    public static final class Flags extends ProtoMessage {
        public boolean enabled; // field 1 (0x08)
        public String flagName; // field 2 (0x12)

        @Override
        public boolean parseField(int tag, CodedReader in) {
            switch (tag) {
                // Any nonzero varint sets enabled.
                case 0x08: enabled = in.readBool(); break;
                case 0x12: flagName = in.readString(); break;
                default: in.skipField(tag);
            }
            return true;
        }
    }

    /**
     * Unlike the messages above, parseField returns false for unknown tags and leaves mergeFrom to
     * skip them. A known field arriving with a different wire type is skipped the same way.
     */
    public static final class LocationPoint extends ProtoMessage {
        public double latitude;  // field 1 (0x09)
        public double longitude; // field 2 (0x11)
        public double accuracy;  // field 3 (0x19)
        public String provider;  // field 4 (0x22)
        public int timestamp;    // field 9 (0x48)
        public BasePoint device; // field 5 (0x2A)
        public CellPoint pair;   // field 7 (0x3A)
        public WifiPoint cell;   // field 8 (0x42)
        public GpsPoint settings;// field 6 (0x32)

        @Override
        public boolean parseField(int tag, CodedReader in) throws IOException {
            switch (tag) {
                // Wire type 1: eight little-endian bytes decoded as an IEEE double.
                case 0x09: latitude = in.readDouble(); break;
                case 0x11: longitude = in.readDouble(); break;
                case 0x19: accuracy = in.readDouble(); break;
                case 0x22: provider = in.readString(); break;
                case 0x48: timestamp = in.readInt32(); break;
                case 0x2A: { int limit = MsgNesterEnterAndExit(in); device = (BasePoint) new BasePoint().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
                case 0x3A: { int limit = MsgNesterEnterAndExit(in); pair = (CellPoint) new CellPoint().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
                case 0x42: { int limit = MsgNesterEnterAndExit(in); cell = (WifiPoint) new WifiPoint().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
                case 0x32: { int limit = MsgNesterEnterAndExit(in); settings = (GpsPoint) new GpsPoint().mergeFrom(in); MsgNesterExitByEndTag(in, limit); break; }
                default: return false;
            }
            return true;
        }

        /**
         * Adds field 7 to the shared point fields and passes every other tag to PointDetail, so an
         * unknown tag still reaches mergeFrom as false.
         */
        public static final class BasePoint extends PointDetail {
            public int level; // field 7 (0x38)
            @Override public boolean parseField(int tag, CodedReader in) {
                if (tag == 0x38) { level = in.readInt32(); return true; }
                return super.parseField(tag, in);
            }
        }

        /**
         * These three add no fields and parse exactly as PointDetail; they only give each
         * submessage slot its own type.
         */
        public static final class WifiPoint extends PointDetail {}
        public static final class CellPoint extends PointDetail {}
        public static final class GpsPoint extends PointDetail {}

        /**
         * Shared point layout. Returning false for unknown tags lets subclasses chain to it and
         * lets mergeFrom skip the rest.
         */
        public static class PointDetail extends ProtoMessage {
            public String id;       // field 1 (0x0A)
            public String label;    // field 2 (0x12)
            public double x;        // field 3 (0x19)
            public double y;        // field 4 (0x21)
            public String extra;    // field 5 (0x2A)
            public int count;       // field 6 (0x30)

            @Override
            public boolean parseField(int tag, CodedReader in) {
                switch (tag) {
                    case 0x0A: id = in.readString(); break;
                    case 0x12: label = in.readString(); break;
                    case 0x19: x = in.readDouble(); break;
                    case 0x21: y = in.readDouble(); break;
                    case 0x2A: extra = in.readString(); break;
                    case 0x30: count = in.readInt32(); break;
                    default: return false;
                }
                return true;
            }
        }
    }

    /**
     * Fields absent from the data keep their defaults of 1, 2 and 3, because parseField only
     * assigns what appears.
     */
    public static final class Settings2 extends ProtoMessage {
        public long start = 1; // field 1 (0x08)
        public long end = 2;   // field 2 (0x10)
        public int step = 3;   // field 3 (0x18)

        @Override
        public boolean parseField(int tag, CodedReader in) {
            switch (tag) {
                // Read as 32-bit varints and widened, so start and end hold the low 32 bits,
                // sign-extended.
                case 0x08: start = in.readInt32(); break;
                case 0x10: end = in.readInt32(); break;
                case 0x18: step = in.readInt32(); break;
                default: in.skipField(tag);
            }
            return true;
        }
    }

    /**
     * Unknown tags are skipped here, so parseField never returns false.
     */
    public static final class DeviceInfo extends ProtoMessage {
        public String brand;      // field 1 (0x0A)
        public String model;      // field 2 (0x12)
        public String release;    // field 3 (0x1A)
        public String board;      // field 4 (0x22)
        public String hardware;   // field 5 (0x2A)
        public String deviceName; // field 6 (0x32)
        public String product;    // field 7 (0x3A)
        public String fingerprint;// field 8 (0x42)
        public String serial;     // field 9 (0x4A)
        public String tags;       // field 11 (0x5A)
        public String buildType;  // field 12 (0x62)
        public String user;       // field 13 (0x6A)
        public String codename;   // field 14 (0x72)
        public List<DeviceItem> items = new ArrayList<DeviceItem>(); // field 10 (0x52)

        @Override
        public boolean parseField(int tag, CodedReader in) throws IOException {
            switch (tag) {
                case 0x0A: brand = in.readString(); break;
                case 0x12: model = in.readString(); break;
                case 0x1A: release = in.readString(); break;
                case 0x22: board = in.readString(); break;
                case 0x2A: hardware = in.readString(); break;
                case 0x32: deviceName = in.readString(); break;
                case 0x3A: product = in.readString(); break;
                case 0x42: fingerprint = in.readString(); break;
                case 0x4A: serial = in.readString(); break;
                case 0x5A: tags = in.readString(); break;
                case 0x62: buildType = in.readString(); break;
                case 0x6A: user = in.readString(); break;
                case 0x72: codename = in.readString(); break;
                // items is initialized at declaration, so each 0x52 occurrence simply appends one
                // parsed item.
                case 0x52: { if (items == null) { items = new ArrayList<DeviceItem>(); } int limit = MsgNesterEnterAndExit(in); items.add((DeviceItem) new DeviceItem().mergeFrom(in)); MsgNesterExitByEndTag(in, limit); break; }
                default: in.skipField(tag);
            }
            return true;
        }

        /**
         * Unknown tags return false and are skipped by mergeFrom.
         */
        public static final class DeviceItem extends ProtoMessage {
            public String name;        // field 1 (0x0A)
            public String value;       // field 2 (0x12)
            public String path;        // field 3 (0x1A)
            public int kind;           // field 4 (0x20)
            public int size;           // field 5 (0x28)
            public int itemFlags;      // field 6 (0x30)
            public String key;         // field 7 (0x3A)
            public String hash;        // field 8 (0x42)
            public String label;       // field 9 (0x4A)
            public String description; // field 10 (0x52)
            public byte[] data;        // field 15 (0x7A)

            @Override
            public boolean parseField(int tag, CodedReader in) {
                switch (tag) {
                    case 0x0A: name = in.readString(); break;
                    case 0x12: value = in.readString(); break;
                    case 0x1A: path = in.readString(); break;
                    case 0x20: kind = in.readInt32(); break;
                    case 0x28: size = in.readInt32(); break;
                    case 0x30: itemFlags = in.readInt32(); break;
                    case 0x3A: key = in.readString(); break;
                    case 0x42: hash = in.readString(); break;
                    case 0x4A: label = in.readString(); break;
                    case 0x52: description = in.readString(); break;
                    case 0x7A: data = in.readBytes(); break;
                    default: return false;
                }
                return true;
            }
        }
    }
}

/*
 * Decodes a v5.5 response from protobuf wire form into public fields, with parseField handling one
 * field tag at a time and reading its value from the CodedReader. A tag packs the field number and
 * wire type as (number << 3) | type, so 8 is field 1 as a varint and 18 is field 2 as a
 * length-delimited value. Nested messages (config entries, provider, name, position, flag) are
 * read by calling pushLimit, merging a fresh instance with mergeFrom on the same reader, then
 * passing pushLimit's result to popLimit. Fields missing from the input keep their initial values.
 */
package com.autonavi.aps.protocol.aps.impl.v55.messages;

import com.autonavi.aps.protocol.aps.impl.v56.model.CodedReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ApsResponseMessage extends ProtoMessage2 {

    /**
     * Field 1 (tag 8), read as a varint int32; stays 0 when absent.
     */
    public int version;

    public String host;

    /**
     * Field 3, repeated: each occurrence appends one ConfigDefaults, so the list keeps wire order
     * and any duplicates; it starts empty rather than null.
     */
    public List<ConfigDefaults> entries = new ArrayList<>();

    public ProviderInfo provider;

    public NameInfo nameInfo;

    public PositionInfo positionInfo;

    public FlagInfo flagInfo;

    /**
     * Field 15; starts as an empty array rather than null, and a tag-122 field replaces it with
     * the bytes read.
     */
    public byte[] extra = new byte[0];

    /**
     * Every tag returns true: known tags are read into their field, and any other tag goes to
     * skipField so the reader moves past its value and decoding can go on.
     */
    @Override
    public final boolean parseField(int tag, CodedReader reader) throws IOException {
        switch (tag) {
            case 8: {
                version = reader.readInt32();
                return true;
            }
            case 18: {
                host = reader.readString();
                return true;
            }
            case 26: {
                // The list is public and can be set to null from outside; recreating it here keeps
                // the append below from failing.
                if (entries == null) {
                    entries = new ArrayList<>();
                }
                // Per ProtoMessage2, the value pushLimit returns is the limit to restore; it must
                // be handed back to popLimit once the nested merge is done, as every nested case
                // here does.
                int length = ProtoMessage2.pushLimit(reader);
                // A fresh instance per occurrence keeps entries independent; mergeFrom's result is
                // cast back to the concrete type.
                ConfigDefaults entry = (ConfigDefaults) new ConfigDefaults().mergeFrom(reader);
                entries.add(entry);
                ProtoMessage2.popLimit(reader, length);
                return true;
            }
            case 34: {
                int length = ProtoMessage2.pushLimit(reader);
                // A single nested field: a second occurrence builds a new ProviderInfo and
                // replaces the first instead of merging into it, and nameInfo, positionInfo and
                // flagInfo below behave the same way.
                provider = (ProviderInfo) new ProviderInfo().mergeFrom(reader);
                ProtoMessage2.popLimit(reader, length);
                return true;
            }
            case 42: {
                int length = ProtoMessage2.pushLimit(reader);
                nameInfo = (NameInfo) new NameInfo().mergeFrom(reader);
                ProtoMessage2.popLimit(reader, length);
                return true;
            }
            case 50: {
                int length = ProtoMessage2.pushLimit(reader);
                positionInfo = (PositionInfo) new PositionInfo().mergeFrom(reader);
                ProtoMessage2.popLimit(reader, length);
                return true;
            }
            case 58: {
                int length = ProtoMessage2.pushLimit(reader);
                flagInfo = (FlagInfo) new FlagInfo().mergeFrom(reader);
                ProtoMessage2.popLimit(reader, length);
                return true;
            }
            case 122: {
                // Tag 122 is 15 << 3 | 2, field 15 as length-delimited bytes; a repeated
                // occurrence replaces the earlier array whole.
                extra = reader.readBytes();
                return true;
            }
        }
        reader.skipField(tag);
        return true;
    }

    /**
     * Three numeric settings whose non-zero initial values 1, 2 and 3 stay in place for any field
     * the input omits; e.g. an entry carrying only tag 16 with value 7 ends as first=1, second=7,
     * third=3.
     */
    public static final class ConfigDefaults extends ProtoMessage2 {

        public long first = 1;

        public long second = 2;

        public int third = 3;

        @Override
        public final boolean parseField(int tag, CodedReader reader) {
            switch (tag) {
                case 8: {
                    // first and second are long but read with readInt32, so the values they get
                    // stay in int range and are widened on assignment.
                    first = reader.readInt32();
                    return true;
                }
                case 16: {
                    second = reader.readInt32();
                    return true;
                }
                case 24: {
                    third = reader.readInt32();
                    return true;
                }
            }
            reader.skipField(tag);
            return true;
        }
    }

    /**
     * Fields 1 to 14 in order, all length-delimited: strings except field 10, a repeated
     * ProviderEntry; e.g. tag 74 is 9 << 3 | 2, field 9 phone. A string field seen twice keeps
     * only its last value.
     */
    public static final class ProviderInfo extends ProtoMessage2 {

        public String name;

        public String alias;

        public String category;

        public String code;

        public String region;

        public String city;

        public String district;

        public String street;

        public String phone;

        public List<ProviderEntry> items = new ArrayList<>();

        public String url;

        public String logo;

        public String icon;

        public String note;

        @Override
        public final boolean parseField(int tag, CodedReader reader) throws IOException {
            switch (tag) {
                case 10: {
                    name = reader.readString();
                    return true;
                }
                case 18: {
                    alias = reader.readString();
                    return true;
                }
                case 26: {
                    category = reader.readString();
                    return true;
                }
                case 34: {
                    code = reader.readString();
                    return true;
                }
                case 42: {
                    region = reader.readString();
                    return true;
                }
                case 50: {
                    city = reader.readString();
                    return true;
                }
                case 58: {
                    district = reader.readString();
                    return true;
                }
                case 66: {
                    street = reader.readString();
                    return true;
                }
                case 74: {
                    phone = reader.readString();
                    return true;
                }
                case 82: {
                    // Same null guard and push, merge, pop sequence as entries in the outer
                    // message; each occurrence adds one ProviderEntry.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    int length = ProtoMessage2.pushLimit(reader);
                    ProviderEntry entry = (ProviderEntry) new ProviderEntry().mergeFrom(reader);
                    items.add(entry);
                    ProtoMessage2.popLimit(reader, length);
                    return true;
                }
                case 90: {
                    url = reader.readString();
                    return true;
                }
                case 98: {
                    logo = reader.readString();
                    return true;
                }
                case 106: {
                    icon = reader.readString();
                    return true;
                }
                case 114: {
                    note = reader.readString();
                    return true;
                }
            }
            reader.skipField(tag);
            return true;
        }

        /**
         * Strings at fields 1 to 3 and 7 to 10, varint ints at fields 4 to 6 (tags 32, 40, 48),
         * and bytes at field 15 (tag 122).
         */
        public static final class ProviderEntry extends ProtoMessage2 {

            public String id;

            public String title;

            public String subtitle;

            public int score;

            public int distance;

            public int rank;

            public String tag;

            public String address;

            public String phone;

            public String link;

            public byte[] image;

            @Override
            public final boolean parseField(int tag, CodedReader reader) {
                switch (tag) {
                    case 10: {
                        id = reader.readString();
                        return true;
                    }
                    case 18: {
                        title = reader.readString();
                        return true;
                    }
                    case 26: {
                        subtitle = reader.readString();
                        return true;
                    }
                    case 32: {
                        score = reader.readInt32();
                        return true;
                    }
                    case 40: {
                        distance = reader.readInt32();
                        return true;
                    }
                    case 48: {
                        rank = reader.readInt32();
                        return true;
                    }
                    // this.tag is required because the parameter named tag hides the String field
                    // of the same name.
                    case 58: {
                        this.tag = reader.readString();
                        return true;
                    }
                    case 66: {
                        address = reader.readString();
                        return true;
                    }
                    case 74: {
                        phone = reader.readString();
                        return true;
                    }
                    case 82: {
                        link = reader.readString();
                        return true;
                    }
                    case 122: {
                        image = reader.readBytes();
                        return true;
                    }
                }
                // Unlike the other parsers in this file, an unknown tag is not passed to skipField
                // here; the method returns false with that field still unread.
                return false;
            }
        }
    }

    /**
     * Two strings at fields 1 and 2 (tags 10 and 18); any other tag is skipped.
     */
    public static final class NameInfo extends ProtoMessage2 {

        public String firstName;

        public String secondName;

        @Override
        public final boolean parseField(int tag, CodedReader reader) {
            switch (tag) {
                case 10: {
                    firstName = reader.readString();
                    return true;
                }
                case 18: {
                    secondName = reader.readString();
                    return true;
                }
            }
            reader.skipField(tag);
            return true;
        }
    }

    /**
     * Four varint ints at fields 1 to 4, a string at field 5, a zigzag int at field 6, an int64 at
     * field 7, and bytes at field 12 (tag 98 = 12 << 3 | 2).
     */
    public static final class PositionInfo extends ProtoMessage2 {

        public int value1;

        public int value2;

        public int value3;

        public int value4;

        public String label;

        public int value5;

        public long timestamp;

        public byte[] payload;

        @Override
        public final boolean parseField(int tag, CodedReader reader) {
            switch (tag) {
                case 8: {
                    value1 = reader.readInt32();
                    return true;
                }
                case 16: {
                    value2 = reader.readInt32();
                    return true;
                }
                case 24: {
                    value3 = reader.readInt32();
                    return true;
                }
                case 32: {
                    value4 = reader.readInt32();
                    return true;
                }
                case 42: {
                    label = reader.readString();
                    return true;
                }
                // readSInt32 decodes zigzag encoding, which maps wire values 0, 1, 2, 3 to 0, -1,
                // 1, -2 so small negative numbers stay short; readInt32 would return different
                // numbers for the same bytes.
                case 48: {
                    value5 = reader.readSInt32();
                    return true;
                }
                // Read as a 64-bit varint so values beyond the int range are kept whole.
                case 56: {
                    timestamp = reader.readInt64();
                    return true;
                }
                case 98: {
                    payload = reader.readBytes();
                    return true;
                }
            }
            reader.skipField(tag);
            return true;
        }
    }

    /**
     * A boolean at field 1 (tag 8, varint) and a string at field 2 (tag 18); other tags are
     * skipped.
     */
    public static final class FlagInfo extends ProtoMessage2 {

        public boolean enabled;

        public String text;

        @Override
        public final boolean parseField(int tag, CodedReader reader) {
            switch (tag) {
                case 8: {
                    enabled = reader.readBool();
                    return true;
                }
                case 18: {
                    text = reader.readString();
                    return true;
                }
            }
            reader.skipField(tag);
            return true;
        }
    }
}

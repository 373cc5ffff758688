/*
 * Collects historical location-context entries in a plain ArrayList that adds no behaviour of its
 * own. Each entry stores a time delta and a radius, both capped at 65535, plus longitude and
 * latitude as integers in units of 1e-7 degree. It also holds a LocCtxType whose three parts
 * encodeType packs into one 16-bit short.
 */
package com.autonavi.aps.protocol.aps.request.model.fields;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class HisLocCtxList extends ArrayList<HisLocCtxList.HisLocCtx> {

    public final static class HisLocCtx {
        /**
         * Fields stay 0 or null until set, and a rejected negative value leaves the previous value
         * in place.
         */
        private int deltaTime = 0;

        private int lon = 0;

        private int lat = 0;

        private int radius = 0;

        private LocCtxType type = null;

        // Getters and setters

        public final int getDeltaTime() {
            return this.deltaTime;
        }

        public final int getLon() {
            return this.lon;
        }

        public final int getLat() {
            return this.lat;
        }

        public final int getRadius() {
            return this.radius;
        }

        public final LocCtxType getType() {
            return this.type;
        }

        public final String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("HisLocCtx{");
            sb.append("deltaTime=").append(this.deltaTime);
            sb.append(", lon=").append(this.lon);
            sb.append(", lat=").append(this.lat);
            sb.append(", radius=").append(this.radius);
            sb.append(", type=").append(this.type);
            sb.append('}');
            return sb.toString();
        }

        /**
         * 超过 65535 时取 65535，负值忽略。
         */
        public final void setDeltaTime(int deltaTime) {
            // Worked cases: 70000 stores 65535, 300 stores 300, and -5 leaves whatever was stored,
            // which is 0 on a fresh entry.
            if (deltaTime < 0 || deltaTime > 65535) {
                if (deltaTime > 65535) {
                    this.deltaTime = 65535;
                }
            } else {
                this.deltaTime = deltaTime;
            }
        }

        public final void setLon(double lon) {
            // The value is rounded half-up to 7 decimals before scaling, so 116.39748 becomes
            // 1163974800, and any real longitude fits in an int. NaN or infinity makes
            // BigDecimal.valueOf throw NumberFormatException.
            this.lon = (int) Math.round(BigDecimal.valueOf(lon)
                    .setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue() * 1e7);
        }

        public final void setLat(double lat) {
            // Uses the same fixed-point conversion as setLon, so 39.9 stores 399000000.
            this.lat = (int) Math.round(BigDecimal.valueOf(lat)
                    .setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue() * 1e7);
        }

        public final void setRadius(int radius) {
            // Clamps the same way as setDeltaTime: values above 65535 store 65535 and negatives
            // change nothing.
            if (radius < 0 || radius > 65535) {
                if (radius > 65535) {
                    this.radius = 65535;
                }
            } else {
                this.radius = radius;
            }
        }

        public final void setType(LocCtxType type) {
            this.type = type;
        }

        /**
         * Type ：位置上下文指纹，使用bit编码工具
         */
        public final static class LocCtxType {
            // 3 bit
            private int locType = 0;

            /**
             * This is a 7-bit signed part with an accepted range of -64..63, and 63 stays when the
             * constructor argument is outside that range.
             */
            private int algType = 63;

            // 6 bit
            private int algSubType = 0;

            /**
             * Each setter silently drops an out-of-range argument. So new LocCtxType(9, 0, 70)
             * keeps locType 0 and algSubType 0 but takes algType 0.
             */
            public LocCtxType(int locType, int algType, int algSubType) {
                this.setLocType(locType);
                this.setAlgType(algType);
                this.setAlgSubType(algSubType);
            }

            // Getters and setters

            public final int getLocType() {
                return locType;
            }

            public final int getAlgType() {
                return algType;
            }

            public final int getAlgSubType() {
                return algSubType;
            }

            public final String toString() {
                final StringBuilder sb = new StringBuilder();
                sb.append("Type{");
                sb.append("locType=").append(this.locType);
                sb.append(", algType=").append(this.algType);
                sb.append(", algSubType=").append(this.algSubType);
                sb.append('}');
                return sb.toString();
            }

            private void setLocType(int locType) {
                if (locType >= 0 && locType <= 7) {
                    this.locType = locType;
                }
            }

            private void setAlgType(int algType) {
                if (algType >= -64 && algType <= 63) {
                    this.algType = algType;
                }
            }

            /**
             * 默认0
             */
            private void setAlgSubType(int algSubType) {
                if (algSubType >= 0 && algSubType <= 63) {
                    this.algSubType = algSubType;
                }
            }
        }

        public static short encodeType(LocCtxType in) {
            // A null argument throws NullPointerException here.
            return encode(in.getLocType(), in.getAlgType(), in.getAlgSubType());
        }

        // Bit encoder
        private static short encode(final int locType, final int algType, final int algSubType) {
            // From the low bit: algSubType fills bits 0-5, algType shifted by +64 into 0..127
            // fills bits 6-12, and locType fills bits 13-15. For example, (1, 0, 5) gives 64<<6 |
            // 5 | 1<<13 = 12293. A locType of 4 or more sets bit 15, so the short comes out
            // negative.
            return (short) ((((algType + 64) << 6 | algSubType) | (locType << 13)) & 0xFFFF);
        }
    }
}

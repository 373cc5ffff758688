/*
 * Packs six boolean status bits into one byte rendered as lowercase hex.
 */
package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * 状态位 7..2，toString 输出两位十六进制字符串。
 */
public final class StatusFlags {
    /**
     * The defaults set bits 7..3 and leave bit 2 clear, so toString yields 128+64+32+16+8 = 248,
     * shown as "f8".
     */
    private boolean flag7 = true, flag6 = true, flag5 = true, flag4 = true, flag3 = true, flag2 = false;

    @Override
    public final String toString() {
        int ret = 0;
        ret |= (flag7 ? (1 << 7) : 0)
                | (flag6 ? (1 << 6) : 0)
                | (flag5 ? (1 << 5) : 0)
                | (flag4 ? (1 << 4) : 0)
                | (flag3 ? (1 << 3) : 0)
                | (flag2 ? (1 << 2) : 0);
        String hexString = Integer.toHexString(ret);
        // Pads values below 16 with a leading zero, so only flag2 set gives 4, printed as "04".
        return hexString.length() == 1 ? "0".concat(hexString) : hexString;
    }
}

/*
 * Holds a 16-bit request flag word that starts at zero and is changed one bit at a time.
 */
package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * 请求 flags 参数，按位控制。
 * <p>
 * BIT-1 为反向位：传入 false 时置 1。
 */
public final class BitFlags {

    private short bits = 0;

    public final void setBit0(boolean flag) {
        if (flag) {
            this.bits |= 1;
        } else {
            // 65534 is 0xFFFE, so only bit 0 is cleared, and the int result narrows back to short.
            this.bits &= 65534;
        }
    }

    public final void setBit1(boolean flag) {
        if (flag) {
            // Uses mask 0xFFFD. For example, setBit1(false) on a zero word gives 2, and
            // setBit1(true) clears that bit again.
            this.bits &= 65533;
        } else {
            this.bits |= 2;
        }
    }

    public final short getBits() {
        return bits;
    }

    public final String toString() {
        return String.valueOf(this.bits);
    }

    public final void clearBit2() {
        this.bits &= 65531;
    }

    public final void clearBit3() {
        this.bits &= 65527;
    }
}

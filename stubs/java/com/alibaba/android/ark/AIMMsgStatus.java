// Stand-in for the IM SDK's message send status, with its numeric value.
package com.alibaba.android.ark;

public enum AIMMsgStatus {
    SENDING(0), SEND_SUCCESS(1), SEND_FAIL(2);

    private final int value;

    AIMMsgStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

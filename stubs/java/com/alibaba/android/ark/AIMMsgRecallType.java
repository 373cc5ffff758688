// Stand-in for the IM SDK's recall operator type, with its numeric value.
package com.alibaba.android.ark;

public enum AIMMsgRecallType {
    RECALL_BY_SENDER(0), RECALL_BY_GROUP_OWNER(1);

    private final int value;

    AIMMsgRecallType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Pairs three recall types with the integer codes -1, 0 and 1, and turns a code back into a type.
 */
package unnamed;

public enum RecallType {
    RECALL_TYPE_UNKNOWN(-1), RECALL_TYPE_BY_SENDER(0), RECALL_TYPE_BY_GROUP_OWNER(1);

    public final int value;

    RecallType(int value) {
        this.value = value;
    }

    /**
     * Scans values() in order, so an unknown code such as 5 returns RECALL_TYPE_UNKNOWN, the same
     * as -1.
     */
    public static RecallType fromValue(int value) {
        for (RecallType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return RECALL_TYPE_UNKNOWN;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Message send states with integer codes; fromValue returns UNKNOWN (-1) for any unmatched code,
 * e.g. 7.
 */
package unnamed;

public enum IMMessageStatus {
    UNKNOWN(-1), SENDING(0), SENT(1), FAILED(2);

    public final int value;

    IMMessageStatus(int value) {
        this.value = value;
    }

    public static IMMessageStatus fromValue(int value) {
        for (IMMessageStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return UNKNOWN;
    }

    public int toJson() {
        return value;
    }
}

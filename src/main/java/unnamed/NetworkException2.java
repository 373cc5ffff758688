package unnamed;

/**
 * A failed HTTP exchange; the message names the kind of failure, the detail its cause.
 */
public class NetworkException2 extends Exception {
    private final String detailMessage;
    private final int statusCode;

    public NetworkException2(String message, String detailMessage, int statusCode) {
        super(message);
        this.detailMessage = detailMessage;
        this.statusCode = statusCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    /** HTTP status of the reply, 0 when none came */
    public int getStatusCode() {
        return statusCode;
    }
}

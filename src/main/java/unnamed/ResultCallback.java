/*
 * Callback contract with start, result, error and cancel notifications; a result carries a code,
 * message, request ID and data string.
 */
package unnamed;

public interface ResultCallback extends BaseCallback {
    public void onResult(int code, String message, String requestId, String data);

    public void onError(int code, String message);

    public void onCancel();

    public void onStart();
}

/*
 * Callback that receives an exception and may throw another in turn.
 */
package unnamed;

public interface ErrorAction {
    void onError(Exception e) throws Exception;
}

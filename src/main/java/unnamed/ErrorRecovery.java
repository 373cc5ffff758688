/*
 * Callback that turns an exception into a replacement AsyncResult, or throws instead.
 */
package unnamed;

public interface ErrorRecovery<T> {
    AsyncResult<T> recover(Exception e) throws Exception;
}

/*
 * Callback that reports an exception together with the Channel it concerns.
 */
package unnamed;

public interface ErrorCallback {

    abstract void onError(final Exception exception, final Channel channel);
}

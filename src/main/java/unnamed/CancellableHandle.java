/*
 * A handle that reports whether it is done or cancelled and can be cancelled.
 */
package unnamed;

public interface CancellableHandle {
    boolean isDone();

    boolean isCancelled();

    boolean cancel();
}

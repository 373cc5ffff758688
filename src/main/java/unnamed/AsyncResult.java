/*
 * A future result that callbacks, chained steps and error handlers attach to; it can also be
 * completed empty, cancelled, or made to follow a parent handle.
 */
package unnamed;

import java.util.concurrent.Future;

public interface AsyncResult<T> extends Future<T>, CancellableHandle {
    void addCallback(CompletionListener<T> callback);

    AsyncResult thenApply(SuccessAction action);

    AsyncResult thenCompose(ResultComposer composer);

    <R> AsyncResult thenMap(ResultMapper<T, R> mapper);

    AsyncResult<T> onErrorWith(ErrorAction onError);

    boolean completeEmpty();

    boolean cancel();

    boolean follow(CancellableHandle parent);
}

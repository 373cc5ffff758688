/*
 * Adapts a completion callback into a DeferredResult. Callbacks that arrive after cancellation are
 * ignored. An incoming error, or an exception thrown by onSuccess, is routed through onError into
 * setError.
 */
package unnamed;

public abstract class AsyncResultTask<T, F> extends DeferredResult<T> implements CompletionListener<F> {

    @Override
    public void onComplete(Exception e, F data) {
        if (this.isCancelled()) {
            return;
        }

        if (e != null) {
            onError(e);
            return;
        }

        try {
            onSuccess(data);
        } catch (Exception exception) {
            onError(exception);
        }
    }

    public abstract void onSuccess(F data) throws Exception;

    /**
     * Subclasses that override this must still call setError themselves if the result should fail.
     */
    public void onError(Exception exception) {
        setError(exception);
    }
}

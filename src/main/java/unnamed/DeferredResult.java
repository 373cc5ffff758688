package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *
 * An implementation of {@link AsyncResult} that can be explicitly resolved or rejected at any time.
 *
 * @param <T>
 *            The return type of the Task
 */
public class DeferredResult<T> extends BaseCancellable implements AsyncResult<T> {
    private boolean cancelled;
    private Exception error;
    private T result;
    private Callback<T> continuation;
    private CompletionSignal waiter;

    public DeferredResult() {
        super();
    }

    /**
     * Constructs a {@code Task} that is already completed with a result
     *
     * @param result
     *            The result of this {@code Task}.
     */
    public DeferredResult(T result) {
        super();
        setResult(result);
    }

    /**
     * Defines callbacks that should be called when a previous task's result is
     * available.
     *
     * @param completion
     *            Optional Completion object to use in this case. This is useful if the
     *            continuation needs to be called immediately after the current
     *            continuation.
     * @param continuation
     *            the continuation to run when a task's result is available.
     */
    public void setContinuation(Completion completion, Callback<T> continuation) {
        Callback<T> continuationToDispatch = null;
        synchronized (this) {
            this.continuation = continuation;
            if (isDone() || isCancelled()) {
                continuationToDispatch = takeContinuation();
            }
        }

        if (continuationToDispatch != null) {
            dispatch(completion, continuationToDispatch);
        }
    }

    private Callback<T> takeContinuation() {
        Callback<T> result = continuation;
        continuation = null;
        return result;
    }

    public CompletionSignal getWaiter() {
        if (waiter == null) {
            waiter = new CompletionSignal();
        }
        return waiter;
    }

    private T getResult() throws ExecutionException {
        if (error != null) {
            throw new ExecutionException(error);
        }

        return result;
    }

    public void releaseWaiter() {
        if (waiter != null) {
            waiter.release();
            waiter = null;
        }
    }

    /**
     * Completes the task with the given error or result
     *
     * @param error
     *            the error to set on this {@code Task}
     * @param result
     *            The result of this {@code Task}.
     * @return {@code true} if this {@code Task} hasn't been marked as completed, {@code false}
     *         otherwise
     */
    public boolean setComplete(Exception error, T result) {
        return completeInternal(error, result, null);
    }

    /**
     * Completes the task exceptionally
     *
     * @param error
     *            the error to set on this {@code Task}
     * @return {@code true} if this {@code Task} hasn't been marked as completed, {@code false}
     *         otherwise
     */
    public boolean setError(Exception error) {
        return completeInternal(error, null, null);
    }

    /**
     * Completes the task with the given result
     *
     * @param result
     *            The result of this {@code Task}.
     * @return {@code true} if this {@code Task} hasn't been marked as completed, {@code false}
     *         otherwise
     */
    public boolean setResult(T result) {
        return completeInternal(null, result, null);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return this.cancel();
    }

    /**
     * Completes the {@code Task} without an exception and without a result.
     *
     * @return {@code true} if this {@code Task} hasn't been marked as completed, {@code
     * false} otherwise
     */
    @Override
    public boolean completeEmpty() {
        return setResult(null);
    }

    @Override
    public boolean cancel() {
        return cancelInternal(cancelled);
    }

    /**
     * Safely cancels the task after confirming that it isn't already completed.
     *
     * @param callbacks
     *            Whether later callbacks should be suppressed.
     * @return {@code true} if this {@code Task} hasn't been marked as completed, {@code false}
     *         otherwise
     */
    private boolean cancelInternal(boolean callbacks) {
        if (!super.cancel()) {
            return false;
        }

        Callback<T> continuationToDispatch = null;
        synchronized (this) {
            error = new CancellationException();
            releaseWaiter();
            continuationToDispatch = takeContinuation();
            cancelled = callbacks;
        }

        dispatch(null, continuationToDispatch);
        return true;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        CompletionSignal waiter = null;
        synchronized (this) {
            if (isCancelled() || isDone()) {
                return getResult();
            }

            waiter = getWaiter();
        }
        waiter.await();

        return getResult();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        CompletionSignal waiter = null;
        synchronized (this) {
            if (isCancelled() || isDone()) {
                return getResult();
            }

            waiter = getWaiter();
        }

        boolean acquired = waiter.awaitTimeout(timeout, unit);
        if (!acquired)
            throw new TimeoutException();

        return getResult();
    }

    private AsyncResult<T> chainInternal(AsyncResult< T> task, Completion completion) {
        follow(task);
        final DeferredResult<T> taskToComplete = new DeferredResult<T>();
        if (task instanceof DeferredResult) {
            DeferredResult<T> jTask = (DeferredResult<T>) task;
            jTask.setContinuation(completion, new DeferredResult.Callback<T>() {
                @Override
                public void onComplete(Exception error, T result, Completion completion) {
                    Exception err = resolve(DeferredResult.this, error, result, completion) ? null
                            : new CancellationException();
                    resolve(taskToComplete, err, result, completion);
                }
            });
        } else {
            task.addCallback(new CompletionListener<T>() {
                @Override
                public void onComplete(Exception error, T result) {
                    Exception err = resolve(DeferredResult.this, error, result, null) ? null
                            : new CancellationException();
                    resolve(taskToComplete, err, result, null);
                }
            });
        }
        return taskToComplete;
    }

    public AsyncResult< T > chain(AsyncResult< T> task) {
        return chainInternal(task, null);
    }

    @Override
    public AsyncResult thenApply(final SuccessAction function) {
        final DeferredResult<T> taskToComplete = new DeferredResult<T>();
        taskToComplete.follow(this);

        setContinuation(null, new Callback<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Exception error, T result, Completion completion) {
                if (error == null) {
                    try {
                        function.apply(result);
                    } catch (Exception ex) {
                        error = ex;
                    }
                }

                DeferredResult.resolve(taskToComplete, error, result, completion);
            }
        });

        return taskToComplete;
    }

    @Override
    public AsyncResult thenCompose(final ResultComposer composer) {
        final DeferredResult<T> taskToComplete = new DeferredResult<T>();
        taskToComplete.follow(this);

        setContinuation(null, new Callback<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Exception error, T result, Completion completion) {

                if (error != null) {
                    DeferredResult.resolve(taskToComplete, error, null, completion);
                    return;
                }

                AsyncResult nextTask;
                try {
                    nextTask = composer.compose(result);
                } catch (Exception ex) {
                    DeferredResult.resolve(taskToComplete, ex, null, completion);
                    return;
                }

                DeferredResult.chainTo(taskToComplete, nextTask, completion);
            }
        });

        return taskToComplete;
    }

    @Override
    public <R> AsyncResult thenMap(final ResultMapper<T, R> mapper) {
        return thenCompose(new ResultComposer<R, T>() {
            @Override
            public AsyncResult<R> compose(T t) throws Exception {
                return new DeferredResult(mapper.map(t));
            }
        });
    }

    @Override
    public AsyncResult<T> onErrorWith(final ErrorAction onError) {
        return recover(new ErrorRecovery<T>() {
            @Override
            public AsyncResult<T> recover(Exception e) throws Exception {
                onError.onError(e);
                return new DeferredResult<>(null);
            }
        });
    }

    public AsyncResult<T> recover(final ErrorRecovery<T> recovery) {
        final DeferredResult<T> taskToComplete = new DeferredResult<T>();
        taskToComplete.follow(this);

        setContinuation(null, new Callback<T>() {
            @SuppressWarnings({"unchecked", "ThrowableResultOfMethodCallIgnored"})
            @Override
            public void onComplete(Exception error, T result, Completion completion) {
                if (error == null) {
                    DeferredResult.resolve(taskToComplete, error, result, completion);
                    return;
                }

                AsyncResult<T> task = null;
                try {
                    task = recovery.recover(error);
                } catch (Exception e) {
                    DeferredResult.resolve(taskToComplete, e, null, completion);
                    return;
                }

                DeferredResult.chainTo(taskToComplete, task, completion);
            }
        });

        return taskToComplete;
    }

    @Override
    public void addCallback(final CompletionListener<T> onComplete) {
        if (onComplete == null) {
            setContinuation(null, null);
        } else {
            setContinuation(null, new Callback<T>() {
                @Override
                public void onComplete(Exception error, T result, Completion completion) {
                    onComplete.onComplete(error, result);
                }
            });
        }
    }

    @Override
    public boolean follow(CancellableHandle task) {
        return super.follow(task);
    }

    private void dispatch(Completion completion, Callback<T> continuation) {
        if (cancelled) {
            return;
        }
        if (continuation == null) {
            return;
        }
        boolean runNow = false;
        if (completion == null) {
            runNow = true;
            completion = new Completion();
        }

        completion.callback = continuation;
        completion.error = error;
        completion.result = result;
        if (runNow) {
            completion.invokeCallbacks();
        }
    }

    private boolean completeInternal(Exception error, T result, Completion completion) {
        Callback<T> continuationToDispatch = null;
        synchronized (this) {
            if (!super.completeEmpty()) {
                return false;
            }

            this.result = result;
            this.error = error;
            releaseWaiter();
            continuationToDispatch = takeContinuation();
        }

        dispatch(completion, continuationToDispatch);
        return true;
    }

    public static <T> boolean resolve(DeferredResult<T> task, Exception error, T result,
                                       Completion completion) {
        return task.completeInternal(error, result, completion);
    }

    public static <T> AsyncResult chainTo(DeferredResult<T> task, AsyncResult<T> next, Completion completion) {
        return task.chainInternal(next, completion);
    }

    /**
     * Continuation callback
     *
     * @param <T>
     */
    public interface Callback<T> {
        void onComplete(Exception error, T result, Completion completion);
    }

    public static class Completion {
        public Callback callback;
        public Exception error;
        public Object result;

        public void invokeCallbacks() {
            while (callback != null) {
                Callback cb = callback;
                Exception error = this.error;
                Object result = this.result;
                this.callback = null;
                this.error = null;
                this.result = null;
                cb.onComplete(error, result, this);
            }
        }
    }
}

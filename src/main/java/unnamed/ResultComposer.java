/*
 * Functional interface that turns a T into an AsyncResult of R and may throw any Exception.
 */
package unnamed;

public interface ResultComposer<R, T> {
    AsyncResult<R> compose(T value) throws Exception;
}

/*
 * Callback that receives a value of type T and may throw any Exception.
 */
package unnamed;

public interface SuccessAction<T> {
    void apply(T value) throws Exception;
}

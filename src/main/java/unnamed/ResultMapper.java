/*
 * Functional interface that maps a T straight to an R and may throw any Exception.
 */
package unnamed;

public interface ResultMapper<T, R> {
    R map(T value) throws Exception;
}

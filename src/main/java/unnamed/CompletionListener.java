/*
 * Callback that receives an exception and a result when work completes.
 */
package unnamed;

public interface CompletionListener<F> {
    void onComplete(Exception e, F result);
}

/*
 * Unchecked exception that carries only a message and adds no behavior of its own.
 */
package unnamed;

public class AppRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AppRuntimeException(String message) {
        super(message);
    }

}

package unnamed;

/**
 * An error that is handled where it is thrown and is not reported.
 */
public class SilentException extends RuntimeException {
    public SilentException(String message) {
        super(message);
    }
}

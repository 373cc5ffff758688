package unnamed;

/**
 * Reports a caught error with the class and method it was caught in.
 */
public final class ErrorReporter {
    public static void report(Throwable t, String cls, String method) {
        AppLogger.error("ErrorReporter", cls + "." + method + ": " + t);
    }
}

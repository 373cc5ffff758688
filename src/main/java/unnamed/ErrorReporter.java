package unnamed;

/**
 * Reports a caught error with the class and method it was caught in.
 */
public final class ErrorReporter {
    private static volatile SdkConfig sdkConfig;

    /** Names the SDK whose errors are reported from now on. */
    public static void init(android.content.Context context, SdkConfig config) {
        sdkConfig = config;
    }

    public static void report(Throwable t, String cls, String method) {
        AppLogger.error(sdkConfig == null ? "ErrorReporter" : sdkConfig.getName(), cls + "." + method + ": " + t);
    }

    /** Reports a message of the given SDK under a tag. */
    public static void report(SdkConfig config, String tag, String msg) {
        AppLogger.error(config == null ? "ErrorReporter" : config.getName(), tag + ": " + msg);
    }
}

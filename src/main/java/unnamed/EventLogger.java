/*
 * Writes events and messages to AppLogger.debug under the tag "EventLogger"; the static logEvent
 * and the shared instance's log work independently.
 */
package unnamed;

import java.util.Map;

/**
 * The app's event log.
 */
public class EventLogger {
    private static final EventLogger instance = new EventLogger();

    public static EventLogger getInstance() {
        return instance;
    }

    public static void logEvent(String source, String event, Map params) {
        AppLogger.debug("EventLogger", source + "/" + event + " " + params);
    }

    public void log(String message, Object extra) {
        // A null extra leaves the message alone rather than appending "null".
        AppLogger.debug("EventLogger", extra == null ? message : message + " " + extra);
    }
}

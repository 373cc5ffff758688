package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's statistics channel: keeps the latest events of the SDKs (at most {@link #MAX_EVENTS}) and logs each.
 */
public final class NaviEnvironment {
    public static final int MAX_EVENTS = 200;
    private static final LinkedList<EventRecord> EVENTS = new LinkedList<>();

    private NaviEnvironment() {
    }

    public static void report(EventRecord record, Context context) {
        if (record == null) {
            return;
        }
        synchronized (EVENTS) {
            EVENTS.add(record);
            while (EVENTS.size() > MAX_EVENTS) {
                EVENTS.removeFirst();
            }
        }
        AppLogger.debug("NaviEnvironment", record.getSdk() + "/" + record.getEventCode() + " " + record.getPayload());
    }

    /** The kept events, oldest first. */
    public static List<EventRecord> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}

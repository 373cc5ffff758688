/*
 * Measures load time per path by pairing a start time with a later end time; the maps are
 * ConcurrentHashMaps, so start and end can be reported from different threads.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times how long each page takes to load.
 */
public class PageLoadTracker {
    private static final PageLoadTracker instance = new PageLoadTracker();

    public final Map<String, Long> startTimes = new ConcurrentHashMap<String, Long>();
    public final Map<String, Long> loadTimes = new ConcurrentHashMap<String, Long>();

    public static PageLoadTracker getInstance() {
        return instance;
    }

    public void onLoadStart(String path, long ms) {
        if (path != null) {
            // A later start for the same path replaces the earlier one, and a null path is
            // ignored.
            startTimes.put(path, ms);
        }
    }

    public void onLoadEnd(String path, long ms) {
        // Removing the start means an end without a start, or a second end, records nothing; e.g.
        // start 1000 and end 1350 store 350 ms.
        Long start = path == null ? null : startTimes.remove(path);
        if (start != null) {
            loadTimes.put(path, ms - start);
            AppLogger.debug("PageLoadTracker", path + " loaded in " + (ms - start) + " ms");
        }
    }
}

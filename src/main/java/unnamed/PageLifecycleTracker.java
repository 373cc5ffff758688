/*
 * Shared instance that writes page open and close events to AppLogger.debug under the tag
 * "PageLifecycle"; the view arguments are not used.
 */
package unnamed;

import com.valdevia.ajx3.views.AmapAjxView;

/**
 * Logs pop-up pages being opened and closed.
 */
public class PageLifecycleTracker {
    private static final PageLifecycleTracker instance = new PageLifecycleTracker();

    public static PageLifecycleTracker getInstance() {
        return instance;
    }

    public void onPageOpened(String path, AmapAjxView view, Object value) {
        // The value is joined with string concatenation, so a null value shows as "null".
        AppLogger.debug("PageLifecycle", "opened " + path + " " + value);
    }

    public void onPageClosed(String path, AmapAjxView view) {
        AppLogger.debug("PageLifecycle", "closed " + path);
    }
}

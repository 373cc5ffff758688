/*
 * Holds a page's statusBarStyle setting, and toString shows it.
 */
package unnamed;

public class PageDispatcherConfig {
    public String statusBarStyle;

    @Override
    public String toString() {
        return "PageDispatcherConfig{statusBarStyle=" + statusBarStyle + "}";
    }
}

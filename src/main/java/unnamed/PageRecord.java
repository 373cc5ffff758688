/*
 * Mutable record describing a page: URL, title, type, priority, extra text, owner, loader and view
 * state, and a timestamp.
 */
package unnamed;

public class PageRecord {
    public long timestamp;
    public String url;
    public PageOwner primaryOwner;
    public LoaderState loaderState;
    public ViewState viewState;
    public int priority;
    public int type;
    public String title;
    public String extra;

    public PageRecord() {
    }

    public PageRecord(PageOptions options) {
        // A null options leaves every field at its default, null or zero.
        if (options != null) {
            url = options.url;
            title = options.title;
            type = options.type;
            priority = options.priority;
            extra = options.extra;
        }
    }
}

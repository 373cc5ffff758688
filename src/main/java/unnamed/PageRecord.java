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
}

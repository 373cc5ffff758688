/*
 * Plain mutable holder of a page's url, title, type, priority and extra text.
 */
package unnamed;

public class PageOptions {
    public String url;
    public String title;
    public int type;
    public int priority;
    public String extra;
}

/*
 * Page record holding its host, page class and view; the constructor stores only the host and
 * leaves pageClass and view to be assigned later.
 */
package unnamed;

import android.view.View;

public final class PageViewController extends PageRecord {
	
	public final PageHost host;

	public Class<? extends AbstractPage> pageClass;

	public View view;
	
	public PageViewController(PageHost host,
			PageOptions options, boolean isReverse) {
		super(options);
		this.host = host;
	}
	
}

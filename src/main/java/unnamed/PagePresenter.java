/*
 * Presenter for a page of type P whose activity-result and page-event hooks do nothing unless a
 * subclass overrides them.
 */
package unnamed;

import android.content.Intent;

public class PagePresenter<P> extends BasePagePresenter<P> {

    public PagePresenter(P page) {
        super(page);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPageEvent() {
    }
}

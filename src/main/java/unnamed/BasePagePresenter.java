package unnamed;

import android.view.KeyEvent;

/**
 * Receives a page's events; the page it serves is in page.
 */
public class BasePagePresenter<P> {
    public final P page;

    public BasePagePresenter(P page) {
        this.page = page;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onRelease() {
    }
}

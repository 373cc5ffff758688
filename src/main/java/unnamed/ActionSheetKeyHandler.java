/*
 * Presenter that passes key-down events and release calls on to its action sheet page, returning
 * the page's key-handling answer unchanged.
 */
package unnamed;

import android.view.KeyEvent;

import com.valdevia.pages.photograph.CommonActionSheetPage;

public class ActionSheetKeyHandler extends BasePagePresenter<CommonActionSheetPage> {

    public ActionSheetKeyHandler(CommonActionSheetPage page) {
        super(page);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent message){
        return page.handleKeyDown(keyCode, message);
    }

    @Override
    public void onRelease() {
        page.handleRelease();
    }
}

/*
 * Presenter that forwards activity results, key presses and page events straight to its
 * LaunchCameraAndGalleryPage, so all the handling lives in the page. onKeyDown returns the page's
 * own answer unchanged.
 */
package unnamed;

import android.content.Intent;
import android.view.KeyEvent;

import com.valdevia.pages.photograph.LaunchCameraAndGalleryPage;

public class CameraGalleryPageHandler extends PagePresenter<LaunchCameraAndGalleryPage> {
    
    public CameraGalleryPageHandler(LaunchCameraAndGalleryPage page) {
        super(page);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        page.handleActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return page.handleKeyDown(keyCode, event);
    }
    
    @Override
    public void onPageEvent() {
        page.handlePageEvent();
    }
    
}

// Stand-in for the host's camera and gallery page: keeps the last result, key and page event it was given.
package com.valdevia.pages.photograph;

import android.content.Intent;
import android.view.KeyEvent;

public class LaunchCameraAndGalleryPage {
    public int requestCode = -1;
    public int resultCode;
    public Intent data;
    public int lastKeyCode = -1;
    public int pageEvents;

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        lastKeyCode = keyCode;
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public void handlePageEvent() {
        pageEvents++;
    }
}

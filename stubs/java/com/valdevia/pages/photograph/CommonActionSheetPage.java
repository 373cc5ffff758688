// Stand-in for the host's action sheet page: keeps the last key it was given and whether it was released.
package com.valdevia.pages.photograph;

import android.view.KeyEvent;

public class CommonActionSheetPage {
    public int lastKeyCode = -1;
    public boolean released;

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        lastKeyCode = keyCode;
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public void handleRelease() {
        released = true;
    }
}

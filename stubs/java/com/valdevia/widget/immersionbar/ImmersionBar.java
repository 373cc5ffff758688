// Stand-in for the host's status bar helper: the framework's status bar height.
package com.valdevia.widget.immersionbar;

import android.app.Activity;
import android.content.res.Resources;

public class ImmersionBar {
    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}

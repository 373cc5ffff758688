// Stand-in for the JS page engine's page view: keeps the page it was asked to load, its size and its show state; renders nothing.
package com.valdevia.ajx3.views;

import android.content.Context;
import android.widget.FrameLayout;

public class AmapAjxView extends FrameLayout {
    public String path;
    public Object data;
    public String tag;
    public int pageWidth;
    public int pageHeight;
    public boolean shown;
    public int showCount;
    public boolean destroyed;

    public AmapAjxView(Context context) {
        super(context);
    }

    public void load(String path, Object data, Object pageData, String tag, int width, int height, Object options) {
        this.path = path;
        this.data = data;
        this.tag = tag;
        this.pageWidth = width;
        this.pageHeight = height;
    }

    public void pageShow(boolean resume, Object data) {
        shown = true;
        showCount++;
    }

    public void pageHide(boolean pause) {
        shown = false;
    }

    public void onDestroy() {
        destroyed = true;
    }
}

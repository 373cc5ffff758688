package com.amap.api.col.nightmode;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.amap.sctx.R;

/**
 * Gives a view a day and a night look: reads the NightMode attributes of its layout and
 * switches between them.
 */
public class NightModeView<T extends View> {
    protected T view;
    private boolean nightMode;

    public NightModeView(Context context, AttributeSet attrs, int defStyle, T view) {
        this.view = view;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NightMode, defStyle, 0);
            try {
                loadStyleAttrs(typedArray);
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void loadStyleAttrs(TypedArray typedArray) {
    }

    public void applyDayNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNightMode() {
        return nightMode;
    }
}

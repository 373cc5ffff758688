/*
 * Swaps an ImageView's drawable when the day/night mode changes, on top of whatever the base
 * NightModeView applies. Two drawables are stored, filled from style attributes or from the
 * setters, and applyDayNightMode picks one of them.
 */
package com.amap.api.col.nightmode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amap.sctx.R;

/**
 * 夜模式 辅助类 -- ImageView helper
 *
 */
public final class NightModeImageHelper<T extends ImageView> extends NightModeView<T> {

    /**
     * Null means the image is left as it is when day mode is applied; the same holds for
     * nightModeSrc in night mode.
     */
    private Drawable dayModeSrc;

    private Drawable nightModeSrc;

    public NightModeImageHelper(Context context, AttributeSet attrs,
            int defStyle, T view) {
        super(context, attrs, defStyle, view);
    }

    public final void setDayModeSrc(Drawable drawable) {
        dayModeSrc = drawable;
    }

    public final void setNightModeSrc(Drawable drawable) {
        nightModeSrc = drawable;
    }

    @Override
    public final void loadStyleAttrs(TypedArray typedArray) {
        super.loadStyleAttrs(typedArray);
        // Both drawables are read again on every call, so a setter value set before this call is
        // replaced, with null if the attribute is absent.
        dayModeSrc = typedArray.getDrawable(R.styleable.NightMode_dayModeSrc);
        nightModeSrc = typedArray.getDrawable(R.styleable.NightMode_nightModeSrc);
    }

    @Override
    public final void applyDayNightMode(boolean nightMode) {
        // The base class handles its shared attributes first; after that, only the image source
        // changes here.
        super.applyDayNightMode(nightMode);

        if (nightMode) {
            if (nightModeSrc != null) {
                view.setImageDrawable(nightModeSrc);
            }
        } else if (dayModeSrc != null){
            view.setImageDrawable(dayModeSrc);
        }
    }



}

/*
 * Holds what the wait-for-passenger guide displays: a map location with an index, title and
 * subtitle text, text and highlight colors, an icon or drawable, and an extra string. The getters
 * and setters only store and return values, with no validation or derived state.
 */
package com.amap.sctx.driver.waitpsgguide;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;

public class WaitPsgGuideInfo {


    /**
     * location starts null and index starts at 0 until they are set.
     */
    private LatLng location = null;
    private int index = 0;
    private String subtitle;
    /**
     * Colors are ARGB ints parsed once for each new instance, giving every guide a default
     * highlight and text color until the setters replace them.
     */
    private int highlightColor = Color.parseColor("#1A66FF");
    private int textColor = Color.parseColor("#191919");
    private String enterText = "进入";
    private String extra;


    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Returns the text field declared further down, which is null until setText is called.
     */
    public String getText() {
        return text;
    }

    public LatLng getLocation() {
        return location;
    }

    public int getIndex() {
        return index;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    /**
     * icon and drawable are stored separately; setting one does not clear the other, so callers
     * decide which one to render.
     */
    private BitmapDescriptor icon;
    private Drawable drawable;
    private String text;

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}

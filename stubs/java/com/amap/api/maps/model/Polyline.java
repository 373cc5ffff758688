// Stand-in for the map SDK's polyline: keeps the options it was added with and later changes; draws nothing.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds its settings in the options it was built from and draws nothing; remove only sets a flag
 * and hides the line, unlike the map SDK, which takes it off the map.
 */
public class Polyline {
    private static int nextId;
    private final String id;
    private final PolylineOptions options;
    private boolean removed;

    public Polyline(PolylineOptions options) {
        synchronized (Polyline.class) {
            id = "Polyline" + (nextId++);
        }
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.getPoints());
    }

    public void setPoints(List<LatLng> points) {
        options.setPoints(points);
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void setVisible(boolean visible) {
        options.visible(visible);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        options.visible(false);
    }

    public float getWidth() {
        return options.getWidth();
    }

    public void setWidth(float width) {
        options.width(width);
    }

    public int getColor() {
        return options.getColor();
    }

    public void setColor(int color) {
        options.color(color);
    }

    public float getZIndex() {
        return options.getZIndex();
    }

    public void setZIndex(float zIndex) {
        options.zIndex(zIndex);
    }

    public void setShownRatio(float ratio) {
        options.setShownRatio(ratio);
    }

    public void setShownRange(float start, float end) {
        options.setShownRange(start, end);
    }

    public void setCustomTexture(BitmapDescriptor texture) {
        options.setCustomTexture(texture);
    }

    public void setCustomTextureList(List<BitmapDescriptor> list) {
        options.setCustomTextureList(list);
    }

    /** The map SDK spells this setter so. */
    public void setCustemTextureIndex(List<Integer> index) {
        options.setCustomTextureIndex(index);
    }
}

// Stand-in for the map SDK's marker: a point overlay made from MarkerOptions; keeps its state, draws nothing.
package com.amap.api.maps.model;

public class Marker extends BasePointOverlay {
    private static int nextId;
    private final String id;
    private String title;
    private String snippet;
    private boolean clickable = true;

    public Marker(MarkerOptions options) {
        synchronized (Marker.class) {
            id = "Marker" + (nextId++);
        }
        position = options.getPosition();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        zIndex = options.getZIndex();
        visible = options.isVisible();
        title = options.getTitle();
        snippet = options.getSnippet();
        rotateAngle = options.getRotateAngle();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}

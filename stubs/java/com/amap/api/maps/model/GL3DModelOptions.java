// Stand-in for the map SDK's 3D model options: texture and vertex data for a model overlay.
package com.amap.api.maps.model;

import java.util.List;

public final class GL3DModelOptions {
    private BitmapDescriptor texture;
    private List<Float> vertices;
    private List<Float> textureVertices;
    private int modelFixedLength;
    private LatLng position;
    private float angle;

    public GL3DModelOptions textureDrawable(BitmapDescriptor texture) {
        this.texture = texture;
        return this;
    }

    public GL3DModelOptions vertexData(List<Float> vertices, List<Float> textureVertices) {
        this.vertices = vertices;
        this.textureVertices = textureVertices;
        return this;
    }

    public GL3DModelOptions setModelFixedLength(int length) {
        this.modelFixedLength = length;
        return this;
    }

    public GL3DModelOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public GL3DModelOptions angle(float angle) {
        this.angle = angle;
        return this;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return texture;
    }

    public List<Float> getVertext() {
        return vertices;
    }

    public List<Float> getTextrue() {
        return textureVertices;
    }

    public int getModelFixedLength() {
        return modelFixedLength;
    }

    public LatLng getLatLng() {
        return position;
    }

    public float getAngle() {
        return angle;
    }
}

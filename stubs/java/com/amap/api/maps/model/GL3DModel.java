// Stand-in for the map SDK's 3D model overlay: a point overlay made from GL3DModelOptions; keeps its state, draws nothing.
package com.amap.api.maps.model;

public class GL3DModel extends BasePointOverlay {
    private final GL3DModelOptions options;

    public GL3DModel(GL3DModelOptions options) {
        this.options = options;
        position = options.getLatLng();
        rotateAngle = options.getAngle();
        icon = options.getBitmapDescriptor();
    }

    public GL3DModelOptions getOptions() {
        return options;
    }
}

// Stand-in for the map renderer's texture record.
package com.autonavi.ae.eyrie;

public class TextureWrapper {
    public int width, height, type;
    public byte[] data;
    public float scale;
}

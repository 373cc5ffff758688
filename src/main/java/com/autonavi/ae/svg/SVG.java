package com.autonavi.ae.svg;

import android.content.res.AssetManager;
import android.graphics.Picture;

/**
 * The SVG documents the navigation textures are drawn from, read and rendered by AndroidSVG.
 */
public final class SVG {
    private final com.caverock.androidsvg.SVG svg;

    private SVG(com.caverock.androidsvg.SVG svg) {
        this.svg = svg;
    }

    public static SVG getFromAsset(AssetManager assets, String path) throws Exception {
        return new SVG(com.caverock.androidsvg.SVG.getFromAsset(assets, path));
    }

    /** Renders the document; options null renders it at its own size. */
    public Picture renderToPicture(Object options) {
        return svg.renderToPicture();
    }
}

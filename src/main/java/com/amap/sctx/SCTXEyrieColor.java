/*
 * Pairs a fill color and a border color as long values; -1 marks a color that has not been set.
 */
package com.amap.sctx;

public class SCTXEyrieColor {
    public long borderColor;
    public long fillColor;

    public SCTXEyrieColor(long fillColor, long borderColor) {
        // The -1 defaults are overwritten at once by the arguments.
        this.fillColor = -1;
        this.borderColor = -1;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
    }

    public SCTXEyrieColor() {
        this.fillColor = -1;
        this.borderColor = -1;
    }
}

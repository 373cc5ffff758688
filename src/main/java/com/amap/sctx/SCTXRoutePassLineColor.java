/*
 * Default day and night colors for the passed part of a route line and its arrows, each held as a
 * long.
 */
package com.amap.sctx;

public class SCTXRoutePassLineColor {
    public long arrowColorDay;
    public long arrowColorNight;
    public SCTXEyrieColor colorDay = new SCTXEyrieColor(4288591306L, 4283988370L);
    public SCTXEyrieColor colorNight = new SCTXEyrieColor(4287532686L, 4289178542L);

    public SCTXRoutePassLineColor() {
        // The -1 values are replaced at once by the fixed arrow colors below.
        this.arrowColorDay = -1;
        this.arrowColorNight = -1;
        this.arrowColorDay = 4292932095L;
        this.arrowColorNight = 4291349454L;
    }
}

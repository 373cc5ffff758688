package com.amap.sctx.request.renders.correlation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the names of the overlay elements a route correlation asks to draw.
 */
public class CorrelationParser {
    public static Iterable<String> extractNames(ArrayList<RouteCorrelation.OverlayItem> items) {
        List<String> names = new ArrayList<>();
        for (RouteCorrelation.OverlayItem item : items) {
            if (item != null && !TextUtils.isEmpty(item.name)) {
                names.add(item.name);
            }
        }
        return names;
    }
}

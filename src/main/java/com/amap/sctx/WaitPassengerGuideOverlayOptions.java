/*
 * Options for the guide overlay shown while waiting for a passenger: an enable flag, a distance
 * limit, two text colors, and a provider that supplies arrow icons and bubble backgrounds. The
 * nested constant classes define the int codes passed to the provider methods.
 */
package com.amap.sctx;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.amap.api.maps.model.BitmapDescriptor;

public class WaitPassengerGuideOverlayOptions {
    private int distanceLimit;
    private boolean enable;
    private int enterTextColor;
    /**
     * May be null until setGuideOverlaySourceProvider is called; this class does not check it.
     */
    public GuideOverlaySourceProvider mGuideSourceProvider;
    private int textColor;

    /**
     * Codes passed to getGuideBackgroundDrawable to pick a bubble corner.
     */
    public static class GuideBubbleBackgroundType {
        public static final int LEFT_BOTTOM = 2;
        public static final int LEFT_TOP = 0;
        public static final int RIGHT_BOTTOM = 3;
        public static final int RIGHT_TOP = 1;
    }

    /**
     * Codes passed to getGuideArrowIconDescriptor; the values are not contiguous (1, 10 to 13 and
     * 15 are unused).
     */
    public static class GuideBubbleIconType {
        public static final int ARRIVED_TOLLGATE = 14;
        public static final int ARRIVED_TUNNEL = 16;
        public static final int LEFT = 2;
        public static final int LEFT_BACK = 6;
        public static final int LEFT_FRONT = 4;
        public static final int LEFT_TURN_AROUND = 8;
        public static final int RIGHT = 3;
        public static final int RIGHT_BACK = 7;
        public static final int RIGHT_FRONT = 5;
        public static final int STRAIGHT = 9;
    }

    public WaitPassengerGuideOverlayOptions() {
        // Defaults: off, 600 limit, and the two colors parsed from fixed hex strings.
        this.enable = false;
        this.distanceLimit = 600;
        this.textColor = Color.parseColor("#1A66FF");
        this.enterTextColor = Color.parseColor("#191919");
    }

    public int getDistanceLimit() {
        return this.distanceLimit;
    }

    public int getEnterTextColor() {
        return this.enterTextColor;
    }

    public GuideOverlaySourceProvider getGuideOverlaySourceProvider() {
        return this.mGuideSourceProvider;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public boolean isEnable() {
        return this.enable;
    }

    /**
     * Clamps to the range 0 to 2000: -5 gives 0, 800 stays 800, 3000 gives 2000.
     */
    public void setDistanceLimit(int distanceLimit) {
        int limit = 0;
        if (distanceLimit > 0) {
            limit = distanceLimit;
        }
        this.distanceLimit = limit > 2000 ? 2000 : limit;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setEnterTextColor(int enterTextColor) {
        this.enterTextColor = enterTextColor;
    }

    public void setGuideOverlaySourceProvider(GuideOverlaySourceProvider guideOverlaySourceProvider) {
        this.mGuideSourceProvider = guideOverlaySourceProvider;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Implemented by the caller to return the icon for a GuideBubbleIconType code and the drawable
     * for a GuideBubbleBackgroundType code.
     */
    public interface GuideOverlaySourceProvider {
        BitmapDescriptor getGuideArrowIconDescriptor(int iconType);

        Drawable getGuideBackgroundDrawable(int backgroundType);
    }
}

/*
 * Resolves the textures, line width and z-order used by the route polylines from
 * RouteOverlayOptions. Any texture that SCTXUtil.isBitmapValid rejects is replaced with a bundled
 * asset. Traffic textures are gathered into two parallel lists, one for selected and one for
 * unselected routes, which a polyline indexes per point by traffic state. All values are computed
 * once, in the constructor.
 */
package com.amap.sctx.overlay.routepolyline;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.List;

public class PolylineStyle {
    /**
     * The defaults keep the passed trace below unselected routes and those below the selected
     * route. When the options ask for lines above map labels, these negative values become 3, 4
     * and 5, keeping the same order.
     */
    public int passedZIndex = -3;
    public int unselectedZIndex = -2;
    public int routeZIndex = -1;
    private BitmapDescriptor defaultDescriptor = null;//默认纹理
    private BitmapDescriptor unknownDescriptor = null;
    private BitmapDescriptor smoothDescriptor = null;
    private BitmapDescriptor slowDescriptor = null;
    private BitmapDescriptor jamDescriptor = null;
    private BitmapDescriptor veryJamDescriptor = null;
    private BitmapDescriptor unknownUnselectDescriptor = null;
    private BitmapDescriptor smoothUnselectDescriptor = null;
    private BitmapDescriptor slowUnselectDescriptor = null;
    private BitmapDescriptor jamUnselectDescriptor = null;
    private BitmapDescriptor veryJamUnselectDescriptor = null;
    /**
     * Texture handed out by getWalkDescriptor; it falls back to a bundled asset when invalid.
     */
    private BitmapDescriptor walkDescriptor;
    //选中路线的纹理集合
    private List<BitmapDescriptor> selectedTextures = new ArrayList<>();
    //未选中路线的纹理集合
    private List<BitmapDescriptor> unselectedTextures = new ArrayList<>();
    private BitmapDescriptor passedTraceDescriptor = null;
    /**
     * Default width, used only when no options are given; otherwise the options' width replaces
     * it.
     */
    private float lineWidth = 40.0f;

    public PolylineStyle(RouteOverlayOptions options) {
        applyOptions(options);
    }

    /**
     * Copies each descriptor from the options, then replaces any that SCTXUtil.isBitmapValid
     * rejects with a texture loaded from the app's assets. It runs only from the constructor, so
     * each texture list ends up with exactly five entries.
     */
    private void applyOptions(RouteOverlayOptions options) {
        if (options != null) {
            this.defaultDescriptor = options.getDefaultRouteDescriptor();
            this.smoothDescriptor = options.getSmoothDescriptor();
            this.unknownDescriptor = options.getUnknownDescriptor();
            this.slowDescriptor = options.getSlowDescriptor();
            this.jamDescriptor = options.getJamDescriptor();
            this.veryJamDescriptor = options.getVeryJamDescriptor();
            this.smoothUnselectDescriptor = options.getSmoothUnSelectDescriptor();
            this.unknownUnselectDescriptor = options.getUnknownUnSelectDescriptor();
            this.slowUnselectDescriptor = options.getSlowUnSelectDescriptor();
            this.jamUnselectDescriptor = options.getJamUnSelectDescriptor();
            this.veryJamUnselectDescriptor = options.getVeryJamUnSelectDescriptor();
            this.passedTraceDescriptor = options.getPassedTraceDescriptor();
            this.walkDescriptor = options.getWalkRouteDescriptor();
            lineWidth = options.getLineWidth();
            if (options.isDriveRoutePolylineDisplayAboveMapLabel()) {
                // 文字上面
                passedZIndex = 3;
                unselectedZIndex = 4;
                routeZIndex = 5;                  // 路线的最上层
            }
        }

        if (!SCTXUtil.isBitmapValid(defaultDescriptor)) {
            this.defaultDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_custtexture.png");//默认纹理
        }
        if (!SCTXUtil.isBitmapValid(smoothDescriptor)) {
            this.smoothDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_custtexture_green.png");//绿色
        }
        // Unknown traffic falls back to the same asset as the default route texture.
        if (!SCTXUtil.isBitmapValid(unknownDescriptor)) {
            this.unknownDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_custtexture.png");//路况未知时使用默认纹理
        }
        if (!SCTXUtil.isBitmapValid(slowDescriptor)) {
            this.slowDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_custtexture_slow.png");//缓行
        }
        if (!SCTXUtil.isBitmapValid(jamDescriptor)) {
            this.jamDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_custtexture_bad.png");//拥堵的纹理
        }
        if (!SCTXUtil.isBitmapValid(veryJamDescriptor)) {
            this.veryJamDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_custtexture_serious.png");//严重拥堵的纹理
        }
        if (!SCTXUtil.isBitmapValid(smoothUnselectDescriptor)) {
            this.smoothUnselectDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_custtexture_green_unselected.png");//未选中的绿色
        }
        if (!SCTXUtil.isBitmapValid(unknownUnselectDescriptor)) {
            this.unknownUnselectDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_custtexture_no_unselected.png");//未选中的路况未知纹理
        }
        if (!SCTXUtil.isBitmapValid(slowUnselectDescriptor)) {
            this.slowUnselectDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_custtexture_slow_unselected.png");//未选中的缓行
        }
        if (!SCTXUtil.isBitmapValid(jamUnselectDescriptor)) {
            this.jamUnselectDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_custtexture_bad_unselected.png");//未选中的纹理
        }
        if (!SCTXUtil.isBitmapValid(veryJamUnselectDescriptor)) {
            this.veryJamUnselectDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_custtexture_serious_unselected.png");//未选中的纹理
        }
        if (!SCTXUtil.isBitmapValid(passedTraceDescriptor)) {
            this.passedTraceDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_lbs_pass_custtexture.png");//已走轨迹
        }
        if(!SCTXUtil.isBitmapValid(walkDescriptor))
            this.walkDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_dotline.png");
        // The order of this list fixes the texture index for each traffic state: 0 unknown, 1
        // smooth, 2 slow, 3 jam, 4 very jam. Both lists use the same order, so one index array
        // works with either.
        selectedTextures.add(unknownDescriptor);
        selectedTextures.add(smoothDescriptor);
        selectedTextures.add(slowDescriptor);
        selectedTextures.add(jamDescriptor);
        selectedTextures.add(veryJamDescriptor);
        unselectedTextures.add(unknownUnselectDescriptor);
        unselectedTextures.add(smoothUnselectDescriptor);
        unselectedTextures.add(slowUnselectDescriptor);
        unselectedTextures.add(jamUnselectDescriptor);
        unselectedTextures.add(veryJamUnselectDescriptor);
    }

    public BitmapDescriptor getPassedTraceDescriptor() {
        return this.passedTraceDescriptor;
    }

    public float getLineWidth() {
        return this.lineWidth;
    }

    public int getRouteZIndex() {
        return this.routeZIndex;
    }


    /**
     * Returns the list itself rather than a copy.
     */
    public List<BitmapDescriptor> getSelectedTextures() {
        return selectedTextures;
    }

    public List<BitmapDescriptor> getUnselectedTextures() {
        return unselectedTextures;
    }

    public int getUnselectedZIndex() {
        return this.unselectedZIndex;
    }

    public BitmapDescriptor getWalkDescriptor() {
        return this.walkDescriptor;
    }

    public int getPassedZIndex() {
        return this.passedZIndex;
    }
}

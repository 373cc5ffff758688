/*
 * Loads GNSS fences from a downloaded file into a FenceState and reports when a location newly
 * enters one. The FenceLoader keeps its files under the inner storage path, fetches from fenceUrl
 * and parses a JSON array into GnssFence objects. checkLocation feeds each location to the loader
 * and then tests membership. inFence is cleared here when the location leaves, but only setInFence
 * sets it, so entry is reported again on every check until a caller marks it.
 */
package com.amap.location.gnss.algo.motion;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.fence.FenceLoader;
import com.amap.location.support.fence.FenceState;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GnssFenceManager {
    private boolean inFence;
    private FenceLoader fenceLoader;
    private GnssFence currentFence;
    private FenceState fenceState = new FenceState("GnssAs");

    public GnssFenceManager(AmapLooper looper) {
        final String fencePath = FileUtils.getInnerStoragePath() + "/fences/gnss";

        // parseFence expects an array of objects, each with a "fence" string for GnssFence.parse
        // and an optional "md5id". Entries that fail to parse are skipped, and any exception ends
        // the parse before updateFenceList is called.
        fenceLoader = new FenceLoader("GnssAs", fencePath, looper) {
            @Override
            public String getUrl() {
                return GnssAlgoConfig.fenceUrl;
            }

            @Override
            public boolean isCityFence() {
                return GnssAlgoConfig.cityFence;
            }

            @Override
            public void parseFence(File file, AmapLocation location) {
                if (file == null) {
                    return;
                }
                String fenceString = FileUtils.readString(file);
                if (TextUtils.isEmpty(fenceString)) {
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(fenceString);

                    List<GnssFence> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        GnssFence fence = GnssFence.parse(jsonObject.optString("fence", null));
                        if (fence == null) {
                            continue;
                        }
                        fence.md5Id = jsonObject.optString("md5id", "");
                        list.add(fence);
                    }

                    fenceState.updateFenceList(list);
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
        };
    }

    /**
     * Returns true when the location is inside a fence while inFence is false, and stores that
     * fence as currentFence. It returns false for null, for an outside location, or when inFence
     * is already set. currentFence keeps its last value after the location leaves.
     */
    public boolean checkLocation(AmapLocation location) {
        if (location == null) {
            return false;
        }
        fenceLoader.onLocationChanged(location);
        if (fenceState.isIn(location.getLatitude(), location.getLongitude())) {
            if (inFence) {
                return false;
            }
            currentFence = (GnssFence) fenceState.getCurrentFence();
            return true;
        } else {
            inFence = false;
            return false;
        }
    }

    public void setInFence(boolean inFence) {
        this.inFence = inFence;
    }

    public GnssFence getCurrentFence() {
        return currentFence;
    }
}

/*
 * updateFenceList swaps in a copied list through a volatile field, so isIn always walks a stable
 * list. isIn records the first fence that contains the point as the current fence.
 */
package com.amap.location.support.fence;

import java.util.ArrayList;
import java.util.List;

/**
 * The fences of one kind now loaded, and the one the last checked position lay in.
 */
public class FenceState {
    private final String name;
    private volatile List<AmapFence> fences = new ArrayList<AmapFence>();
    private volatile AmapFence currentFence;

    public FenceState(String name) {
        this.name = name;
    }

    public void updateFenceList(List<? extends AmapFence> list) {
        // A null list clears the fences. The current fence is reset because it may not be in the
        // new list.
        fences = list == null ? new ArrayList<AmapFence>() : new ArrayList<AmapFence>(list);
        currentFence = null;
    }

    public boolean isIn(double lat, double lon) {
        for (AmapFence fence : fences) {
            if (fence.isIn(lat, lon)) {
                currentFence = fence;
                return true;
            }
        }
        currentFence = null;
        return false;
    }

    public AmapFence getCurrentFence() {
        return currentFence;
    }

    public String getName() {
        return name;
    }
}

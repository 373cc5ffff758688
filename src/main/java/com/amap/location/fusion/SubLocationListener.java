package com.amap.location.fusion;

import com.amap.location.support.signal.gnss.AmapLocationListener;

/**
 * A listener of the original sources' fixes, sub-locations included.
 */
public abstract class SubLocationListener extends AmapLocationListener {
}

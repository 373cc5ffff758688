/*
 * Checks whether the current context holds a runtime permission.
 */
package com.amap.location.signal.impl.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amap.location.runtime.ContextProvider;

/**
 * Whether the app holds a runtime permission.
 */
public class PermissionUtil {
    public static boolean hasPermission(String permission) {
        Context context = ContextProvider.getContext();
        // With no context the answer is false; otherwise only PERMISSION_GRANTED counts.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}

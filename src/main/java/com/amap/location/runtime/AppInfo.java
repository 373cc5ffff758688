/*
 * Reads the host app's version name, version code and label from the package manager and caches
 * them after the first successful read.
 */
package com.amap.location.runtime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;

import com.amap.location.support.log.ALLog;

public class AppInfo {
  /**
   * Index 0 is the version name, 1 the version code as text and 2 the app label; each slot stays
   * an empty string until it is filled.
   */
  private static String[] versionInfo = new String[] { "", "", "" };
  
  private static volatile boolean initialized = false;
  
  public static String[] getVersionInfo() {
    if (initialized)
      return versionInfo; 
    Context context = ContextProvider.getContext();
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionInfo[0] = packageInfo.versionName;
      versionInfo[1] = String.valueOf(packageInfo.versionCode);
      PackageItemInfo applicationInfo = packageInfo.applicationInfo;
      if (applicationInfo != null) {
        CharSequence charSequence = applicationInfo.loadLabel(context.getPackageManager());
        if (charSequence != null)
          versionInfo[2] = charSequence.toString(); 
      } 
      // Set only after a full read, so a failed attempt is retried on the next call; every caller
      // gets this same shared array.
      initialized = true;
    } catch (Exception exception) {
      ALLog.d(exception);
    } 
    return versionInfo;
  }
}

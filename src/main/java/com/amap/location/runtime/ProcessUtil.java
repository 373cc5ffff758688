/*
 * Finds the current process's name by matching its pid against the running processes, and caches
 * whether that name equals the package name.
 */
package com.amap.location.runtime;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.Iterator;
import java.util.List;

public class ProcessUtil {
  private static Boolean mainProcess = null;
  
  public static String getProcessName() {
    String result;
    int myPid = Process.myPid();
    String processName = "";
    try {
      List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager)ContextProvider.getContext().getSystemService("activity")).getRunningAppProcesses();
      result = processName;
      if (processes != null) {
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        while (true) {
          // The loop keeps scanning after a pid match, so result holds the last match; with no
          // match, a null process list or any throwable, including one from a null context, the
          // result is an empty string.
          result = processName;
          if (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            if (info.pid == myPid)
              processName = info.processName; 
            continue;
          } 
          break;
        } 
      } 
    } catch (Throwable throwable) {
      result = processName;
    } 
    return result;
  }
  
  public static boolean isMainProcess() {
    if (mainProcess == null) {
      Context context = ContextProvider.getContext();
      String processName = getProcessName();
      // An empty name or a missing context counts as the main process; otherwise a process named
      // pkg:remote differs from the package name pkg and gives false.
      if (processName.isEmpty() || context == null) {
        mainProcess = Boolean.valueOf(true);
      } else {
        mainProcess = Boolean.valueOf(processName.equals(context.getPackageName()));
      } 
    } 
    return mainProcess.booleanValue();
  }
}

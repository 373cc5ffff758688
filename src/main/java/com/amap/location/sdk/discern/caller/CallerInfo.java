package com.amap.location.sdk.discern.caller;

import android.os.Binder;

import com.amap.location.runtime.ContextProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Who is calling the location service: its uid and the packages that share it.
 */
public class CallerInfo {
    public static int getUid() {
        return Binder.getCallingUid();
    }

    public static List<String> getPackages() {
        String[] packages = ContextProvider.getContext().getPackageManager().getPackagesForUid(getUid());
        return packages == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(packages));
    }
}

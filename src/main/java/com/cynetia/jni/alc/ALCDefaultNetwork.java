/*
 * Fallback IALCNetwork that LogConfig.Builder installs when none is set: cancel does nothing and
 * both request methods return null.
 */
package com.cynetia.jni.alc;

import com.cynetia.jni.alc.inter.IALCNetwork;

public class ALCDefaultNetwork implements IALCNetwork {
    @Override public void cancel(String taskId) {

    }

    @Override public String requestSynchronous(String url, String data) {
        return null;
    }

    @Override public String sendRequest(int fileType, String url, String data) {
        return null;
    }
}

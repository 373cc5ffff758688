/*
 * Handles the reply to the retry request that ModelLoadTask sends after a failed first download.
 * On a good body it parses the text into the loader's tree arrays and registers them under the
 * listener's modelName. It then publishes the outcome to GnssAlgoConfig.modelState and clears the
 * loader's loading flag so loadModel can start again.
 */
package com.amap.location.gnss.algo.motion;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.gnss.net.RequestExecutor;

public class LocalModelCallback extends RequestExecutor.ResponseCallback {

    public final ModelLoadTask task;
    public final int[] result;

    public LocalModelCallback(ModelLoadTask task, int[] result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void onResult(int callbackType, int statusCode, String response, Throwable error) {
        ModelDownloadListener listener = task.listener;
        TreeModelLoader loader = listener.loader;

        // Status 1 is RequestExecutor's code for a body read successfully; any other status leaves
        // result[0] at the 0 it started with.
        if (callbackType == 1) {
            if (TreeModelLoader.tryLoadModel(loader, response, listener.fileName)) {
                result[0] = RequestContext.registerModel(
                        listener.modelName,
                        TreeModelLoader.getLeftChildren(loader),
                        TreeModelLoader.getRightChildren(loader),
                        TreeModelLoader.getThresholds(loader),
                        TreeModelLoader.getIndices(loader),
                        TreeModelLoader.getClasses(loader)
                );
            }
        }

        // A zero result, from a failed download, parse or registration, maps to the failure state.
        if (result[0] != 0) {
            GnssAlgoConfig.modelState = result[0];
        } else {
            GnssAlgoConfig.modelState = RequestContext.STATE_FAILED;
        }

        TreeModelLoader.setLoading(loader, false);
        TreeModelLoader.setCurrentModelName(loader, listener.modelName);
    }
}

/*
 * Runs on the loader's handler after the first download. A status-1 body is parsed and registered
 * under fileName, which ends the load. Any other status rewrites the same request's URL from
 * modelName and retries once through LocalModelCallback, which then finishes the load. The
 * loader's loading flag stays set until one of these two paths clears it.
 */
package com.amap.location.gnss.algo.motion;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.gnss.net.RequestExecutor;

public class ModelLoadTask implements Runnable {
    public final ModelDownloadListener listener;
    public final int resultCode;
    public final String response;

    public ModelLoadTask(ModelDownloadListener listener, int resultCode, String response) {
        this.listener = listener;
        this.resultCode = resultCode;
        this.response = response;
    }

    @Override
    public void run() {
        // The one-slot array is shared with LocalModelCallback, which writes its register result
        // into it.
        int[] registerResult = {0};
        TreeModelLoader loader = listener.loader;

        if (resultCode == 1) {
            if (TreeModelLoader.tryLoadModel(loader, response, listener.fileName)) {
                registerResult[0] = RequestContext.registerModel(
                        listener.fileName,
                        TreeModelLoader.getLeftChildren(loader),
                        TreeModelLoader.getRightChildren(loader),
                        TreeModelLoader.getThresholds(loader),
                        TreeModelLoader.getIndices(loader),
                        TreeModelLoader.getClasses(loader)
                );
            }
            if (registerResult[0] != 0) {
                GnssAlgoConfig.modelState = registerResult[0];
            } else {
                GnssAlgoConfig.modelState = RequestContext.STATE_FAILED;
            }
            TreeModelLoader.setCurrentModelName(loader, listener.fileName);
            TreeModelLoader.setLoading(loader, false);
            return;
        }

        // fallback: 尝试用 modelName 重新请求
        String refreshUrl = GnssAlgoConfig.modelBaseUrl;
        // This mutates the shared HttpRequest in place; with base B and modelName k the retry
        // targets B + k + ".txt".
        listener.request.url = refreshUrl + listener.modelName + ".txt";
        RequestExecutor.getInstance().requestAsync(listener.request,
                new LocalModelCallback(this, registerResult));
    }
}

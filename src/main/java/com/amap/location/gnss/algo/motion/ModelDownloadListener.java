/*
 * Receives the first model download result on the executor thread and posts it to the loader's
 * handler as a ModelLoadTask, so parsing and any retry start there. TreeModelLoader passes its
 * modelName as fileName and its urlKey as modelName.
 */
package com.amap.location.gnss.algo.motion;

import com.amap.location.gnss.net.RequestExecutor;
import com.amap.location.support.network.HttpRequest;

public class ModelDownloadListener extends RequestExecutor.ResponseCallback {

    public final TreeModelLoader loader;
    public final String fileName;
    public final String modelName;
    public final HttpRequest request;

    public ModelDownloadListener(TreeModelLoader loader, String fileName, String modelName, HttpRequest request) {
        this.loader = loader;
        this.fileName = fileName;
        this.modelName = modelName;
        this.request = request;
    }

    @Override
    public void onResult(int callbackType, int statusCode, String response, Throwable error) {
        TreeModelLoader.getHandler(loader).post(new ModelLoadTask(this, callbackType, response));
    }
}

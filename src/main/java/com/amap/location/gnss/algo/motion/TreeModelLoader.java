/*
 * Downloads a decision-tree model as JSON text and parses it into parallel arrays. Static
 * accessors expose these arrays so ModelLoadTask and LocalModelCallback can register the model.
 * loadModel starts a request through RequestExecutor with a ModelDownloadListener, whose reply
 * goes to a ModelLoadTask on the handler and possibly to a LocalModelCallback retry. Progress is
 * kept in the loading flag and currentModelName here and in the shared GnssAlgoConfig.modelState,
 * which those callbacks set and isReady reads.
 */
package com.amap.location.gnss.algo.motion;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.gnss.net.RequestExecutor;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeModelLoader {
    private final int STATE_IDLE = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_READY = 2;

    private int[] leftChildren;
    private int[] rightChildren;
    private double[] thresholds;
    private int[] indices;
    private int[] classes;

    private AmapHandler handler;
    private boolean loading = false;
    private String currentModelName = "";

    public TreeModelLoader(AmapHandler handler) {
        this.handler = handler;
    }

    /**
     * Static accessors let the callback classes read and update the private state; each setter
     * returns the value it stored.
     */
    public static String setCurrentModelName(TreeModelLoader loader, String modelName) {
        loader.currentModelName = modelName;
        return modelName;
    }

    public static int[] getLeftChildren(TreeModelLoader loader) {
        return loader.leftChildren;
    }

    public static int[] getRightChildren(TreeModelLoader loader) {
        return loader.rightChildren;
    }

    public static double[] getThresholds(TreeModelLoader loader) {
        return loader.thresholds;
    }

    public static int[] getIndices(TreeModelLoader loader) {
        return loader.indices;
    }

    public static int[] getClasses(TreeModelLoader loader) {
        return loader.classes;
    }

    public static AmapHandler getHandler(TreeModelLoader loader) {
        return loader.handler;
    }

    public static boolean tryLoadModel(TreeModelLoader loader, String strJson, String fileName) {
        return loader.parseModel(strJson, fileName);
    }

    public static boolean setLoading(TreeModelLoader loader, boolean loading) {
        loader.loading = loading;
        return loading;
    }

    /**
     * True when the shared modelState equals 2, whatever set it.
     */
    public boolean isReady() {
        return GnssAlgoConfig.modelState == STATE_READY;
    }

    /**
     * Skips the request when the state is not idle and either name matches the last loaded one, or
     * when a download is still in flight. In the shown code the flag set here is cleared only by
     * ModelLoadTask or LocalModelCallback.
     */
    public void loadModel(String urlKey, String modelName) {
        if (GnssAlgoConfig.modelState != STATE_IDLE &&
                (modelName.equals(currentModelName) || urlKey.equals(currentModelName))) {
            return;
        }

        if (loading) return;

        loading = true;
        downloadModel(urlKey, modelName);
    }

    private void downloadModel(String urlKey, String modelName) {
        HttpRequest req = new HttpRequest();
        req.url = GnssAlgoConfig.modelBaseUrl + modelName + ".txt";
        req.addHeader("Referer", "www.location.example");

        // The listener keeps req so that a failed download can be retried with a rewritten URL.
        RequestExecutor.getInstance().requestAsync(req, new ModelDownloadListener(this, modelName, urlKey, req));
    }

    /**
     * Empty text fails without a report. A missing key, a non-array value or a non-numeric element
     * throws and is reported with the raw text and file name. Fields are assigned one by one, so a
     * failure on a later key leaves the earlier arrays already replaced.
     */
    private boolean parseModel(String strJson, String fileName) {
        if (TextUtils.isEmpty(strJson)) return false;

        try {
            JSONObject root = new JSONObject(strJson);
            leftChildren = parseIntArray(root.getJSONArray("leftChilds"));
            rightChildren = parseIntArray(root.getJSONArray("rightChilds"));
            indices = parseIntArray(root.getJSONArray("indices"));
            classes = parseIntArray(root.getJSONArray("classes"));
            thresholds = parseDoubleArray(root.getJSONArray("thresholds"));
            // The feature flags go to the shared config, not to this loader.
            GnssAlgoConfig.featureFlags = parseIntArray(root.getJSONArray("featureflag"));
            return true;
        } catch (Exception e) {
            UpTunnel.reportBlockData(100225,
                    ("model load error strJson:" + strJson + "，fileName:" + fileName).getBytes());
            return false;
        }
    }

    private int[] parseIntArray(JSONArray array) {
        if (array == null) return null;
        int[] result = null;
        try {
            result = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.getInt(i);
            }
        } catch (JSONException e) {
            // Rewrapped as an unchecked exception, which parseModel's catch turns into a false
            // result.
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    private double[] parseDoubleArray(JSONArray array) {
        if (array == null) return null;
        double[] result = null;
        try {
            result = new double[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.getDouble(i);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }
}

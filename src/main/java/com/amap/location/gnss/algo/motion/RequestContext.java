package com.amap.location.gnss.algo.motion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The decision-tree models downloaded for soft GNSS, by name; the last one registered is current.
 */
public class RequestContext {
    /** Model states as in GnssAlgoConfig.modelState. */
    public static final int STATE_READY = 2;
    public static final int STATE_FAILED = 3;
    private static final Map<String, DecisionTree> MODELS = new ConcurrentHashMap<String, DecisionTree>();
    private static volatile DecisionTree current;

    /** Returns STATE_READY, or STATE_FAILED when the arrays do not make a tree. */
    public static int registerModel(String name, int[] left, int[] right, double[] thresholds, int[] indices,
            int[] classes) {
        if (name == null || left == null || right == null || thresholds == null || indices == null
                || classes == null || left.length == 0 || right.length != left.length
                || thresholds.length != left.length || indices.length != left.length
                || classes.length != left.length) {
            return STATE_FAILED;
        }
        DecisionTree tree = new DecisionTree(left, right, thresholds, indices, classes);
        MODELS.put(name, tree);
        current = tree;
        return STATE_READY;
    }

    public static DecisionTree getCurrentModel() {
        return current;
    }
}

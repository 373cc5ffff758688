/*
 * Evaluates one decision tree stored as parallel arrays indexed by node id, with node 0 as the
 * root. A threshold of -2 marks a leaf, which returns its leafValue. Any other node compares the
 * feature selected by featureIndex with its threshold and recurses left when the feature is less
 * than or equal to it, right otherwise.
 */
package com.amap.location.gnss.algo.motion;

public class DecisionTree {
    private int[] leftChild;
    private int[] rightChild;
    private double[] threshold;
    private int[] featureIndex;
    private int[] leafValue;

    public DecisionTree(int[] leftChild, int[] rightChild, double[] threshold, int[] featureIndex, int[] leafValue) {
        this.leftChild = leftChild;
        this.rightChild = rightChild;
        this.threshold = threshold;
        this.featureIndex = featureIndex;
        this.leafValue = leafValue;
    }

    public int predict(double[] features) {
        return traverse(features, 0);
    }

    public int traverse(double[] features, int node) {
        // leaf node
        if (threshold[node] == -2) {
            return leafValue[node];
        }

        if (features[featureIndex[node]] <= threshold[node]) {
            return traverse(features, leftChild[node]);
        } else {
            return traverse(features, rightChild[node]);
        }
    }
}

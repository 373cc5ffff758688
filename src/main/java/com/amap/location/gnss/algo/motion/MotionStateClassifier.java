/*
 * Gives 1 or 0 from fixed thresholds on indices 0, 1 and 3. For example, features[3]=20 with
 * features[0]=5 meets the first clause and gives 1.
 */
package com.amap.location.gnss.algo.motion;

public class MotionStateClassifier {
    public static int classify(double[] features) {
        return ((features[3] <= 22.14 && features[0] <= 9.5 && features[3] > 19.74)
                || (features[3] > 49.26 && features[0] <= 18.5 && features[3] <= 3882.36)
                || (features[3] > 433681.86 && features[0] <= 18.5)
                || (features[3] > 108.21 && features[0] > 18.5 && features[3] <= 18766.16)
                || (features[0] > 18.5 && features[3] > 18766.16 && features[1] <= -149840.56)) ? 1 : 0;
    }
}

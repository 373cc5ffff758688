/*
 * Computes summary statistics from a histogram given as a sorted map of value to count. summarize
 * parses a comma-separated list of fractions and chooses exact or interpolated percentile lookup.
 * It returns the count, max, min and mean, then one value per percentile in input order. Both
 * helpers return the percentile values followed by the mean in one extra final slot. An empty map
 * makes firstKey and lastKey throw.
 */
package com.amap.location.gnss.algo.motion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HistogramStats {
    /**
     * 对当前直方图信息精确或其插值计算分位点信息
     *
     * @param histogram           直方图信息
     * @param percentilesStr      分位点
     * @param specifiedPercentile "exact"或"e"时精确计算，否则插值计算
     * @return 总数、最大值、最小值、均值及各分位点的值
     */
    public static List<Double> summarize(TreeMap<Double, Long> histogram, String percentilesStr, String specifiedPercentile) {
        List<Double> stats_result = new ArrayList<>();
        // Percentiles are fractions such as "0.5,0.9" and are expected in ascending order, since
        // both helpers advance a single index through them. A non-numeric entry throws
        // NumberFormatException.
        String[] strs = percentilesStr.split(",");
        Double[] percentiles = new Double[strs.length];
        int percentilesidx = 0;
        for (String str : strs) {
            percentiles[percentilesidx++] = Double.parseDouble(str);
        }

        //判断是精确查询还是插值查询
        boolean calculate_accurate_percentile = false;
        if (specifiedPercentile != null) {
            if (specifiedPercentile.toLowerCase().equals("exact") || specifiedPercentile.toLowerCase().equals("e")) {
                calculate_accurate_percentile = true;
            }
        }

        Double max = 1.0 * histogram.lastKey();
        Double min = 1.0 * histogram.firstKey();
        Long count = 0l;
        for (Map.Entry<Double, Long> ent : histogram.entrySet()) {
            count += ent.getValue();
        }

        Double[] percentilesvalue;
        if (calculate_accurate_percentile) {
            percentilesvalue = exactPercentiles(histogram, percentiles);
        } else {
            percentilesvalue = interpolatedPercentiles(histogram, percentiles);
        }

        //计算均值
        Double avg = percentilesvalue[strs.length];

        stats_result.add(1d * count);
        stats_result.add(max);
        stats_result.add(min);
        stats_result.add(avg);
        for (int i = 0; i < strs.length; i++) {
            stats_result.add(percentilesvalue[i]);
        }
        return stats_result;
    }

    /**
     * 插值计算分位数，计算均值
     */
    private static Double[] interpolatedPercentiles(TreeMap<Double, Long> histogram, Double[] percentiles) {
        Double[] result = new Double[percentiles.length + 1];
        int result_idx = 0;
        for (int i = 0; i < percentiles.length; i++) {
            result[i] = Double.NaN;//初始化为空
        }
        double totalCount = 0;
        Double avg = 0d;
        Long count = 0l;
        for (Map.Entry<Double, Long> ent : histogram.entrySet()) {
            count += ent.getValue();
        }

        //首次进入循环时prevV即为直方图最小值
        Double prevV = histogram.firstKey();

        for (Map.Entry<Double, Long> st : histogram.entrySet()) {
            Double v = st.getKey();
            Long c = st.getValue();

            totalCount += c;//当前直方图中数的个数

            avg += c * 1.0 / count * v;//累计计算均值

            // A target p is reached once the running count reaches 0.5 + p*count, which places
            // each sample at the midpoint of its rank. Example: values 10 (count 2) and 20 (count
            // 2) with p=0.5 give a target of 2.5. At 10 the running count of 2 falls short; at 20
            // the running count is 4, partialCount is 1.5 and the result is 20 - 1.5/2*10 = 12.5.
            for (; result_idx < percentiles.length && totalCount >= 0.5 + percentiles[result_idx] * count; result_idx++) {//当出现了可以插值的情况
                double partialCount = totalCount - 0.5 - percentiles[result_idx] * count;//算出要插值的部分
                // On the first key prevV equals v, so a target met in the lowest bin returns that
                // value without interpolation.
                if (v.equals(prevV)) {
                    result[result_idx] = v;//分位点落在直方图的唯一点上，结果为该点的值
                } else {//线性插值
                    double percentile = v - partialCount / c * (v - prevV);
                    result[result_idx] = percentile;
                }
            }
            prevV = v;
        }
        //下述循环剩余的点都会取最大值
        while (result_idx < percentiles.length) {
            // Targets that are never reached take the maximum key. p=1 is always one of them,
            // because 0.5+count exceeds the total.
            result[result_idx++] = 1d * histogram.lastKey();
        }
        result[percentiles.length] = avg;//最后均值
        return result;
    }

    /**
     * 精确计算分位数，计算均值
     */
    private static Double[] exactPercentiles(TreeMap<Double, Long> histogram, Double[] percentiles) {
        Double[] result = new Double[percentiles.length + 1];
        int totalCount = 0;
        int result_idx = 0;
        for (int i = 0; i < percentiles.length; i++) {
            result[i] = Double.NaN;//初始化为空
        }
        Double avg = 0d;
        Long count = 0l;
        for (Map.Entry<Double, Long> ent : histogram.entrySet()) {
            count += ent.getValue();
        }
        for (Map.Entry<Double, Long> st : histogram.entrySet()) {
            Double v = st.getKey();
            Long c = st.getValue();
            totalCount += c;//当前直方图中数的个数
            avg += c * 1.0 / count * v;//累计计算均值

            // Exact mode returns the first key whose running count reaches p*count. With the same
            // histogram, p=0.5 needs 2 and returns 10, and p=0 always returns the first key.
            while (result_idx < percentiles.length && totalCount >= percentiles[result_idx] * count) {//分位点落在当前值上
                result[result_idx++] = v;//分位点在直方图中直接有值
            }
        }
        result[percentiles.length] = avg;//最后均值
        return result;
    }
}

/*
 * Turns irregular timestamped six-value samples into averages over consecutive 40 ms windows that
 * end on multiples of the interval. addSample appends each sample and, while the newest one lies
 * past the next boundary, closes the window ending there. integrateWindow treats the signal as
 * linear between neighbouring samples, integrates it over the window, divides by the covered time
 * and calls back with the window end. It then drops used samples from the front into a small pool.
 * A gap over 200 ms restarts alignment.
 */
package com.amap.location.fusion.resample;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 样本队列
 *
 */
public class SampleQueue {
    
    /**
     * 样本队列
     */
    private LinkedList<Sample> samples = new LinkedList<>();
    
    /**
     * 下一个窗口边界
     */
    private long nextBoundary = -1;
    public SamplePool pool = new SamplePool();
    
    /**
     * Reused for every window, so a listener that keeps the array sees it overwritten by the next
     * output.
     */
    public float[] averaged = new float[6];
    
    /**
     * 窗口输出回调
     */
    private OutputCallback listener;

    public static final long MAX_AGE_NS = 200_000_000L; // 200ms

    public static final long RESAMPLE_INTERVAL_NS = 40_000_000L;  // 25Hz

    public static final int POOL_CAPACITY = 10;
    
    public static final int MAX_QUEUE_SIZE = 500;
    
    public SampleQueue(OutputCallback listener) {
        this.listener = listener;
    }
    
    /**
     * Clearing the list and setting the boundary to -1 makes the next addSample realign the grid
     * to its own timestamp.
     */
    public void reset() {
        samples.clear();
        nextBoundary = -1;
    }

    public void addSample(long timestamp, float[] data) {
        // 如果时间间隔过大，认为是传感器中断，重置队列
        if (samples.size() > 0 && (timestamp - samples.getLast().timestamp) > MAX_AGE_NS) {
            reset();
        }

        // 队列长度限制，防止内存无限增长
        if (samples.size() > MAX_QUEUE_SIZE) {
            // Drops the oldest sample once the list exceeds 500; if the new head already lies past
            // the boundary, the grid is realigned to it.
            samples.removeFirst();
            if (samples.getFirst().timestamp > nextBoundary) {
                alignBoundary(samples.getFirst().timestamp);
            }
        }
        
        Sample s = pool.obtain();
        s.set(timestamp, data);
        samples.add(s);

        if (nextBoundary < 0) {
            alignBoundary(timestamp);
        }

        // Example: with the boundary at 40 ms, a sample at 90 ms closes the windows ending at 40
        // and 80 ms and leaves the boundary at 120 ms. Two samples are needed to form any segment.
        while (samples.size() >= 2 && samples.getLast().timestamp > nextBoundary) {
            long windowStart = nextBoundary - RESAMPLE_INTERVAL_NS;
            long windowEnd = nextBoundary;
            integrateWindow(windowStart, windowEnd); // 滑动窗口积分
            nextBoundary += RESAMPLE_INTERVAL_NS;
        }
    }

    /**
     * 滑动窗口积分 + 等步长样本输出
     */
    private void integrateWindow(long windowStart, long windowEnd) {
        for (int i = 0; i < 6; i++) {
            averaged[i] = 0f;
        }
        
        long totalDt = 0;
        // Ends as the index of the later sample in the last overlapping pair, or -1 if no pair
        // overlaps the window.
        int firstUsedIndex = -1;

        for (int i = 1; i < samples.size(); i++) {
            Sample prev = samples.get(i - 1);
            Sample next = samples.get(i);

            long dt = next.timestamp - prev.timestamp;
            // 仅处理与窗口有交集的区间
            if (dt > 0 && next.timestamp > windowStart && prev.timestamp < windowEnd) {
                // 计算当前样本与窗口的交集
                long overlapStart = Math.max(prev.timestamp, windowStart);
                long overlapEnd = Math.min(next.timestamp, windowEnd);
                long overlapDt = overlapEnd - overlapStart;

                totalDt += overlapDt;

                // 当前样本对窗口的贡献：overlapDt 是样本在窗口中的有效积分时间
                // 使用线性插值：在 [prev.timestamp, next.timestamp] 区间内
                // 交集中点位置的值，作为该样本在窗口内的"代表值"
                for (int j = 0; j < 6; j++) {
                    // Linear value at the middle of the overlap, so val * overlapDt is the exact
                    // integral of the segment there. Example: window 0–40 ms, value 1 at 30 ms and
                    // 3 at 50 ms: overlap 30–40 ms, value at 35 ms is 1.5, adding 1.5 × 10 ms;
                    // dividing by totalDt of 10 ms gives 1.5.
                    double val = prev.values[j] + (next.values[j] - prev.values[j]) / dt
                            * (0.5 * overlapDt + overlapStart - prev.timestamp);
                    averaged[j] = (float) (averaged[j] + val * overlapDt);
                }
                firstUsedIndex = i;
            }
        }

        // 输出样本
        if (listener != null && totalDt != 0) {
            // 除以 totalDt 而非 RESAMPLE_INTERVAL_NS，避免缺样本时数值偏小
            for (int i = 0; i < 6; i++) {
                averaged[i] /= (float) totalDt;
            }
            listener.onWindow(windowEnd, averaged);
        }

        // 移除已使用的样本前一个
        for (int k = 0; k < firstUsedIndex - 1; k++) {
            // Removes firstUsedIndex − 1 samples, so the earlier sample of the last overlapping
            // pair becomes the head and can open the next window's first segment; with no overlap
            // nothing is removed.
            if (samples.size() > 0) {
                pool.recycle(samples.removeFirst());
            }
        }
    }
    
    /**
     * 对齐窗口边界
     */
    private void alignBoundary(long timestamp) {
        // 如果恰好在边界上，直接作为下一个边界
        if (timestamp % RESAMPLE_INTERVAL_NS == 0) {
            nextBoundary = timestamp + RESAMPLE_INTERVAL_NS;
        } else {
            // 向上取整到下一个边界
            nextBoundary = (long) Math.ceil((double) timestamp / RESAMPLE_INTERVAL_NS) * RESAMPLE_INTERVAL_NS;
        }
    }

    public static class Sample {
        public long timestamp;
        public float[] values = new float[6]; // 直接复制进来

        public void set(long ts, float[] vals) {
            timestamp = ts;
            // Longer arrays are ignored and shorter ones overwrite only a prefix; the timestamp is
            // set either way.
            if (vals.length <= values.length)
                System.arraycopy(vals, 0, values, 0, vals.length);
        }
    }

    public interface OutputCallback {
        void onWindow(long timestamp, float[] avg);
    }
    
    /**
     * Starts with ten zeroed samples. obtain allocates a new one when the queue is empty, and
     * recycle keeps at most ten, dropping the rest.
     */
    public static class SamplePool {
        private final Queue<Sample> pool = new LinkedList<>();
        
        public SamplePool() {
            float[] zeros = new float[6];
            for (int i = 0; i < POOL_CAPACITY; i++) {
                Sample s = new Sample();
                s.set(0, zeros);
                recycle(s);
            }
        }

        public Sample obtain() {
            Sample s = pool.poll();
            return (s != null) ? s : new Sample();
        }

        public void recycle(Sample s) {
            if (s != null && pool.size() < POOL_CAPACITY) {
                pool.offer(s);
            }
        }
    }

}

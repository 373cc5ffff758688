/*
 * Resamples timestamped six-value samples onto a 40 ms grid by linear interpolation between two
 * held samples. addSample puts each sample in early or late by comparing it with the next grid
 * time. Once both hold a nonzero timestamp, it emits every grid point up to the late sample
 * through the callback and then moves late into early. A gap over 200 ms between the pair realigns
 * the grid instead of interpolating across it.
 */
package com.amap.location.fusion.resample;

/**
 * 二元样本重采样
 * 
 */
public class PairResampler {

    /**
     * Next grid time to emit, in the samples' time units; -1 until the first sample aligns it.
     */
    private long lastOutputTime = -1; 
    public float[] interpolated = new float[6];

    private final Buffer early;
    private final Buffer late;

    /**
     * 插值输出回调
     */
    private final InterpolationCallback listener;
    
    private static final long MAX_AGE_NS = 200_000_000L; // 200ms
    
    private static final long RESAMPLE_INTERVAL_NS = 40_000_000L; // 25Hz

    public PairResampler(InterpolationCallback listener) {
        this.listener = listener;
        early = new Buffer();
        late = new Buffer();
    }
    
    public void addSample(long timestamp, float[] data) {
        if (lastOutputTime < 0) {
            alignBoundary(timestamp);
        }

        // Samples before the next grid time only overwrite early, so early ends as the newest
        // sample preceding that time.
        if (timestamp < lastOutputTime) {
            early.set(timestamp, data);
        } else {
            late.set(timestamp, data);
        }

        // 跳变检测
        if (late.timestamp > 0 && early.timestamp > 0 && (late.timestamp - early.timestamp) > MAX_AGE_NS) {
            early.copyFrom(late);
            late.copyFrom(null);
            alignBoundary(timestamp);
        }
        
        if (late.timestamp > 0 && early.timestamp > 0) {
            long dt = late.timestamp - early.timestamp;
            long t = lastOutputTime;
            // Example: early at 10 ms, late at 50 ms and grid at 40 ms give ratio 30/40 = 0.75 and
            // one output at 40 ms; the next grid time, 80 ms, is past late.
            while (t <= late.timestamp) {
                for (int i = 0; i < 6; i++) {
                    double ratio = (double)(t - early.timestamp) / dt;
                    interpolated[i] = early.values[i] + (late.values[i] - early.values[i]) * (float) ratio;
                }
                if (listener != null) {
                    listener.onInterpolated(t, interpolated);
                }
                lastOutputTime = t;
                t += RESAMPLE_INTERVAL_NS;
            }
            early.copyFrom(late);
            late.copyFrom(null);
            // The loop left lastOutputTime on the last emitted point, so this moves it to the
            // first unemitted one.
            lastOutputTime += RESAMPLE_INTERVAL_NS;
        }
    }

    /**
     * 对齐窗口边界
     */
    private void alignBoundary(long timestamp) {
        // 如果恰好在边界上，直接作为下一个边界
        if (timestamp % RESAMPLE_INTERVAL_NS == 0) {
            // Example: 80 ms gives 120 ms and 90 ms also gives 120 ms, so the grid time lies after
            // the sample.
            lastOutputTime = timestamp + RESAMPLE_INTERVAL_NS;
        } else {
            // 向上取整到下一个边界
            lastOutputTime = (long)Math.ceil((double)timestamp / RESAMPLE_INTERVAL_NS) * RESAMPLE_INTERVAL_NS;
        }
    }
    
    public static class Buffer {
        public long timestamp;
        public float[] values = new float[6];
        
        /**
         * Null marks the slot empty by zeroing only the timestamp; the old values stay in the
         * array.
         */
        public void copyFrom(Buffer other) {
            if (other != null) {
                set(other.timestamp, other.values);
            } else {
                timestamp = 0;
            }
        }

        public void set(long ts, float[] vals) {
            timestamp = ts;
            // An array longer than six leaves the values unchanged, while the timestamp is still
            // updated.
            if (vals.length <= values.length)
                System.arraycopy(vals, 0, values, 0, vals.length);
        }
    }

    public interface InterpolationCallback {
        void onInterpolated(long timestamp, float[] values);
    }
}

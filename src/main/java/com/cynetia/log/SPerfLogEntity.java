/*
 * Holds one event's segment timestamps in insertion order, capped at five, and on end turns them
 * into a JSON timing report. The end method checks state and segment count, reports any failure
 * through the callback, and otherwise logs the JSON via SPerfLog.i.
 */
package com.cynetia.log;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SPerfLogEntity {

    public static final int ERROR_END = 0;
    public static final int ERROR_JSON_PARSE = -1;
    public static final int ERROR_COUNT = -2;
    public static final int ERROR_NOT_START = -3;
    /**
     * Cap on segments, so a count above 5 can never match and end then always fails with
     * ERROR_COUNT.
     */
    private final int MAX_SIZE = 5;
    public LinkedHashMap<String, Long> timingMap;
    private final int count;
    private final String subTag;
    private boolean isEnd = false;
    private boolean isStart = false;

    public SPerfLogEntity(String subTag, int count) {
        this.timingMap = new LinkedHashMap<>(5);
        this.subTag = subTag;
        this.count = count;
    }

    /**
     * Rejects a key that is already present, so the first timestamp for a segment wins.
     */
    public boolean addTiming(String pipeLineKey) {
        if (timingMap.size() >= MAX_SIZE || isEnd) {
            return false;
        }
        if (timingMap.containsKey(pipeLineKey)) {
            return false;
        }
        timingMap.put(pipeLineKey, System.currentTimeMillis());
        return true;
    }

    public boolean addTimingRefresh(String pipeLineKey) {
        if ((timingMap.size() >= MAX_SIZE && !timingMap.containsKey(pipeLineKey)) || isEnd) {
            return false;
        }
        // Removing first moves the key to the end of insertion order; a plain put on an existing
        // key would keep its old position.
        timingMap.remove(pipeLineKey);
        timingMap.put(pipeLineKey, System.currentTimeMillis());
        return true;
    }

    public boolean start(String pipeLineKey) {
        isStart = true;
        return addTiming(pipeLineKey);
    }

    public void end(SPerfLog.PerfLogCallback callback) {
        if (isEnd) {
            callback.onFail(ERROR_END, "已经结束");
            return;
        }
        if (!isStart) {
            callback.onFail(ERROR_NOT_START, "计时未开始");
            return;
        }
        if (timingMap.size() != count) {
            callback.onFail(ERROR_COUNT, "段数不符合要求: 要求" + count + "段，实际" + timingMap.size() + "段");
            return;
        }
        // The failure paths above leave isEnd false, so end can be called again on this entity.
        isEnd = true;
        long lastTime = 0;
        long lastInterTotalTime = 0;
        long totalTime = 0;
        int cIndex = 1;
        long endTime = System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : timingMap.keySet()) {
                Long value = timingMap.get(key);
                if (value == null) {
                    continue;
                }
                // Each segment's duration runs to the next segment's timestamp, and the last one
                // runs to endTime. Example: A at 1000, B at 1300, C at 1800 and end at 2000 give
                // c1=A, c1Timing=300, c2=B, c2Timing=500, c3=C, c3Timing=200, timing=1000.
                if (lastTime != 0) {
                    lastInterTotalTime = value - lastTime;
                    jsonObject.put("c" + cIndex + "Timing", lastInterTotalTime);
                    totalTime += lastInterTotalTime;
                    cIndex++;
                }
                lastTime = value;
                jsonObject.put("c" + cIndex, key);
            }
            // 最后一段计到结束时刻
            lastInterTotalTime = endTime - lastTime;
            jsonObject.put("c" + cIndex + "Timing", lastInterTotalTime);
            totalTime += lastInterTotalTime;
            jsonObject.put("timing", totalTime);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail(ERROR_JSON_PARSE, e.getMessage());
            return;
        }
        SPerfLog.i(subTag, jsonObject.toString());
        callback.onSuccess();
    }
}

/*
 * Tracks, for one order at a time, how long the driver stays in each status and when samples were
 * sent on three channels, then logs a summary. startRecord opens a StatusRecord on its first call
 * and switches status on later calls. Status 4 closes the record and reports it. recordSample
 * appends offsets, in seconds from the current status start, to the current segment. There is no
 * locking, and the orderId passed to later calls is ignored while a record is open.
 */
package com.amap.sctx.driver.location;

import com.cynetia.log.SLog;
import com.cynetia.log.SRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 上传点位统计类
 */
public class UploadPositionStatistics {

    // 当前状态记录
    private StatusRecord currentRecord;

    public static class SingletonHolder{
        private static final UploadPositionStatistics INSTANCE = new UploadPositionStatistics();

        public static UploadPositionStatistics getInstance(){
            return INSTANCE;
        }
    }

    public static UploadPositionStatistics getInstance(){
        return SingletonHolder.getInstance();
    }


    /**
     * 开始记录统计
     * @param orderId
     * @param status
     */
    public void startRecord(String orderId,
                                     int status) {
        // On the first call the record is created and then switchStatus runs with the same status,
        // giving that status a near-zero duration and restarting its clock.
        if(currentRecord == null){
            createRecord(orderId,status);
        }
        // Status 4 is never stored as a status of its own. Reporting ends the record, and the next
        // call starts a fresh one.
        if(status == 4){
            reportStatistics();
        }
        else
            currentRecord.switchStatus(status);
    }

    /**
     * 创建记录
     * @param orderId
     * @param status
     */
    private void createRecord(String orderId, int status){
        if(currentRecord == null){
            currentRecord = new StatusRecord(orderId, status);
        }
    }

    /**
     * 上报统计
     */
    private void reportStatistics() {
        // 如果正在运行，先更新最后一段的时长
        if (currentRecord == null) {
            return;
        }

        // 只有存在status-3的状态才会上传统计
        if(!currentRecord.statusTimes.containsKey(3)){
            currentRecord = null;
            return;
        }

        // Closes the open segment the same way switchStatus does, without changing the status.
        currentRecord.durations.put(currentRecord.status, System.currentTimeMillis() - currentRecord.statusStartTime);
        currentRecord.uploadLists.put(currentRecord.status, new ArrayList<>(currentRecord.uploadSamples));
        currentRecord.webSocketLists.put(currentRecord.status,new ArrayList<>(currentRecord.webSocketSamples));
        currentRecord.httpLists.put(currentRecord.status,new ArrayList<>(currentRecord.httpSamples));

        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("orderId", currentRecord.orderId);
            JSONArray statusArray = new JSONArray();
            JSONArray timeArray = new JSONArray();
            // HashMap order, so the statuses in the output are not sorted. A status visited twice
            // appears only once, holding its latest start time, duration and lists.
            for (Map.Entry<Integer, Long> entry : currentRecord.statusTimes.entrySet()) {
                JSONObject statusJson = new JSONObject();

                int status = entry.getKey();
                statusJson.put("status", status);
                statusJson.put("time", entry.getValue());

                Long duration = currentRecord.durations.get(status);
                if (duration != null) {
                    statusJson.put("duration", duration);
                }

                // 添加上传时间点数组
                ArrayList<Integer> uploadList = currentRecord.uploadLists.get(status);
                if (uploadList != null && uploadList.size() > 0) {
                    statusJson.put("uploadCount", uploadList.size());
                    statusJson.put("uploadList", new JSONArray(uploadList.toArray()));
                } else {
                    statusJson.put("uploadCount", 0);
                }

                // 添加WebSocket上传数组
                ArrayList<Integer> wsList = currentRecord.webSocketLists.get(status);
                if (wsList != null && wsList.size() > 0) {
                    statusJson.put("webSocketCount", wsList.size());
                    statusJson.put("webSocketList", new JSONArray(wsList.toArray()));
                } else {
                    statusJson.put("webSocketCount", 0);
                }

                // 添加HTTP上传数组
                ArrayList<Integer> httpList = currentRecord.httpLists.get(status);
                if (httpList != null && httpList.size() > 0) {
                    statusJson.put("httpCount", httpList.size());
                    statusJson.put("httpList", new JSONArray(httpList.toArray()));
                } else {
                    statusJson.put("httpCount", 0);
                }

                // A deep copy made through the JSON string keeps the sample lists; the lists are
                // then removed from the original.
                timeArray.put(new JSONObject(statusJson.toString()));
                // 用不包含列表数据的对象来上报
                statusJson.remove("uploadList");
                statusJson.remove("webSocketList");
                statusJson.remove("httpList");
                statusArray.put(statusJson);
            }

            // The same object is logged twice: first with counts only through SRLog, then with the
            // full lists through SLog.
            reportJson.put("data", statusArray);
            SRLog.i("uploadPositionStatistics","uploadPositionStatistics", reportJson.toString());
            reportJson.put("data", timeArray);
            SLog.i("uploadPositionStatistics","uploadPositionStatistics", reportJson.toString());
        } catch (JSONException e) {
        }

        // Cleared even when building the JSON failed.
        currentRecord = null;
    }

    public void recordSample(int channelType) {
        if (currentRecord == null) {
            return;
        }

        long sampleTime = System.currentTimeMillis();
        // Whole seconds, truncated: a sample 2500 ms after the status started is stored as 2.
        int offset = (int)((sampleTime - currentRecord.statusStartTime) / 1000);

        // 0, 1 and 2 pick the upload, WebSocket and HTTP lists; any other value is ignored.
        if (channelType == 0) {
            currentRecord.uploadSamples.add(offset);
        } else if (channelType == 1) {
            currentRecord.webSocketSamples.add(offset);
        } else if (channelType == 2) {
            currentRecord.httpSamples.add(offset);
        }
    }

    /**
     * The fields are public and mutated directly by the outer class.
     */
    public static class StatusRecord {
        public String orderId;
        public int status;
        public long statusStartTime;
        /**
         * Maps each status to the start time of its latest visit.
         */
        public Map<Integer, Long> statusTimes = new HashMap<>();
        public Map<Integer, Long> durations = new HashMap<>();
        /**
         * Samples from finished segments, keyed by status.
         */
        public Map<Integer, ArrayList<Integer>> uploadLists = new HashMap<>();
        public Map<Integer, ArrayList<Integer>> webSocketLists = new HashMap<>();
        public Map<Integer, ArrayList<Integer>> httpLists = new HashMap<>();
        /**
         * Samples from the segment that is still open; they are cleared on every status switch.
         */
        public ArrayList<Integer> uploadSamples = new ArrayList<>();
        public ArrayList<Integer> webSocketSamples = new ArrayList<>();
        public ArrayList<Integer> httpSamples = new ArrayList<>();

        public StatusRecord(String orderId, int status) {
            this.orderId = orderId;
            this.status = status;
            this.statusStartTime = System.currentTimeMillis();
            // The first status is recorded with the same start time as statusStartTime.
            this.statusTimes.put(status, statusStartTime);
        }

        public void switchStatus(int newStatus) {
            long currentTime = System.currentTimeMillis();

            // 记录新状态的开始时间
            statusTimes.put(newStatus, currentTime);

            // 更新当前状态的时长
            durations.put(status, currentTime - statusStartTime);
            // Copies are stored so that clearing the live lists below does not empty them.
            uploadLists.put(status, new ArrayList<>(uploadSamples));
            webSocketLists.put(status, new ArrayList<>(webSocketSamples));
            httpLists.put(status, new ArrayList<>(httpSamples));

            // 更新状态
            status = newStatus;
            statusStartTime = currentTime;

            // 清空采样列表
            uploadSamples.clear();
            webSocketSamples.clear();
            httpSamples.clear();
        }
    }

}

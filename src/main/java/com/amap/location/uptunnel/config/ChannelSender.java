/*
 * Runs one up-tunnel channel. init binds it to a tunnel state, a wrapped strategy, a channel type
 * and a looper, then starts an UploadController that calls back through the CollectionSource
 * methods. sendBytes inserts rows, collect reads the oldest rows into a FlatBuffer block together
 * with their ids, upload posts the block, and removeUploaded deletes those ids and stamps the
 * state. sendAll runs collect, post and removeUploaded in a loop for a command-driven flush. The
 * lifecycle methods only map onto the controller's pause, resume and stop.
 */
package com.amap.location.uptunnel.config;

import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.upload.UploadController;
import com.amap.location.upload.UploadResult;
import com.amap.location.upload.strategy.UploadStrategy;
import com.amap.location.uplink.TunnelState;
import com.amap.location.uptunnel.core.builder.BlockBuilder;
import com.amap.location.uptunnel.core.builder.LogRecordBuilder;
import com.amap.location.uptunnel.db.UptunnelDb;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * One up-tunnel channel of records with a payload: stores each record in its table, and its upload loop sends
 * the oldest records as one FlatBuffer block and deletes them once the service took them.
 */
public class ChannelSender implements UploadController.CollectionSource {
    /**
     * Indexed by channel type: 1 count, 2 event, 3 key_log, 4 log, 5 data_block. Index 0 is null,
     * and a type outside 0 to 5 throws ArrayIndexOutOfBoundsException in init and sendAll.
     */
    public static final String[] TABLES = {null, "count", "event", "key_log", "log", "data_block"};

    /** The collection service the channels send to; its real address is not known here. */
    public static volatile String uploadUrl = "https://uptunnel.invalid/upload";

    protected TunnelState state;
    protected UploadStrategy config;
    protected int type;
    protected String table;
    private final UploadController controller = new UploadController();

    /** The rows of one block: their ids and the block. */
    static final class Batch {
        final List<Long> ids = new ArrayList<Long>();
        byte[] block;
    }

    public void init(TunnelState state, UploadStrategy config, int type, AmapLooper looper) {
        this.state = state;
        this.config = new ClampedConfig(config);
        this.type = type;
        this.table = TABLES[type];
        // The fields are set first because the controller is handed this object, and its callbacks
        // read config and table.
        controller.start(this, looper);
    }

    public void sendBytes(int id, byte[] data) {
        AmapContentValues values = new AmapContentValues();
        values.put("type", id);
        values.put("value", data);
        // The stamp is wall-clock milliseconds at insert and travels inside the record. Upload
        // order comes from the autoincrement ID instead.
        values.put("time", AmapContext.getPlatformStatus().getCurrentTimeMillis());
        UptunnelDb.getInstance().insert(table, values);
    }

    /** On a screen change: uploads go on (after a command's hold) and are tried now. */
    public void tick(int currentState) {
        controller.resume();
    }

    /** Stops uploading; records are still stored. */
    public void stop() {
        controller.pause();
    }

    /** Uploads again. */
    public void start() {
        controller.resume();
    }

    /** Holds the uploads while a command works on this channel. */
    public void suspend() {
        controller.pause();
    }

    /** Ends the channel for good. */
    public void pause() {
        controller.stop();
    }

    @Override
    public Object collect(long size) {
        // Oldest rows come first: they are ordered by ID with size as the row limit, so a size of
        // 100 takes at most the 100 earliest stored records.
        IAmapCursor cursor = UptunnelDb.getInstance().query(table, new String[]{"ID", "type", "value", "time"}, null,
                null, "ID", String.valueOf(size));
        if (cursor == null) {
            return null;
        }
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        List<Integer> records = new ArrayList<Integer>();
        Batch batch = new Batch();
        try {
            // Each row adds its id to the batch and its record offset to the list in the same
            // step, so the ids match exactly the records in the block.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    batch.ids.add(cursor.getLong(0));
                    records.add(record(builder, cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        // An empty table gives null, never an empty block, and that null is what ends the sendAll
        // loop.
        if (records.isEmpty()) {
            return null;
        }
        batch.block = block(builder, records);
        return batch;
    }

    protected int record(FlatBufferBuilder builder, IAmapCursor cursor) {
        int payload = LogRecordBuilder.createPayloadVector(builder, cursor.getBlob(2));
        return LogRecordBuilder.createLog(builder, cursor.getInt(1), payload, cursor.getLong(3));
    }

    private byte[] block(FlatBufferBuilder builder, List<Integer> records) {
        int[] offsets = new int[records.size()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = records.get(i);
        }
        // FlatBuffers needs the header string and the index vector created before startBlock,
        // because nested objects cannot be built while a table is open. The records were already
        // written during collect.
        int header = builder.createString(table);
        int body = BlockBuilder.createIndexVector(builder, offsets);
        BlockBuilder.startBlock(builder);
        BlockBuilder.addHeader(builder, header);
        BlockBuilder.addFlag(builder, (byte) type);
        BlockBuilder.addBody(builder, body);
        BlockBuilder.finishBlock(builder, BlockBuilder.endBlock(builder));
        return builder.sizedByteArray();
    }

    @Override
    public UploadResult upload(Object data) {
        // The strategy's delay on failure is used as the wait after a 429.
        return post(((Batch) data).block, getUploadTimeout(), config.getDelayOnFailure());
    }

    private UploadResult post(byte[] block, int timeout, long delayOnLimit) {
        HttpRequest request = new HttpRequest();
        request.url = uploadUrl + "?type=" + type;
        request.body = block;
        request.timeout = timeout;
        request.returnBytes = true;
        HttpResponse response = AmapContext.getNetwork().post(request);
        // A transport error (non-zero errorCode) counts as a plain failure with no delay, and an
        // HTTP 429 becomes -1 with delayOnLimit. Only status 200 is success, so a 500, for
        // example, gives result 0.
        if (response.errorCode != 0) {
            return new UploadResult(0, 0);
        }
        if (response.statusCode == 429) {
            return new UploadResult(-1, delayOnLimit);
        }
        return new UploadResult(response.statusCode == 200 ? 1 : 0, 0);
    }

    /** Sends everything the channel type holds now, a block of 100 records at a time; returns how many went. */
    public static int sendAll(TunnelState state, int type) {
        ChannelSender sender = new ChannelSender();
        sender.state = state;
        sender.type = type;
        sender.table = TABLES[type];
        int sent = 0;
        Batch batch;
        // Repeats until collect finds no rows or a post does not succeed. With 250 stored rows and
        // every post answered 200, it sends 100, 100, then 50 and returns 250; a failure on the
        // second block returns 100.
        while ((batch = (Batch) sender.collect(100)) != null) {
            if (sender.post(batch.block, 15000, 0).result != 1) {
                break;
            }
            // Rows are deleted only after a success, so the next collect starts at the following
            // rows instead of resending these.
            sender.removeUploaded(batch);
            sent += batch.ids.size();
        }
        return sent;
    }

    @Override
    public void removeUploaded(Object data) {
        List<Long> ids = ((Batch) data).ids;
        // There is one placeholder per id: three ids give ID IN (?,?,?) with the ids as string
        // arguments. collect never returns an empty batch, so the list is not empty here.
        StringBuilder where = new StringBuilder("ID IN (");
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids.get(i));
        }
        UptunnelDb.getInstance().delete(table, where.append(')').toString(), args);
        // Stamped after the delete, so TunnelState.elapsed for this type measures from the last
        // delivered block.
        state.markDelivered(type);
    }

    @Override
    public void onUploadResult(int result) {
    }

    @Override
    public boolean needScreenOn() {
        return config.isScreenOnRequired();
    }

    @Override
    public void onNetworkChanged() {
        // Each network change calls reset on the config held since init.
        config.reset();
    }

    @Override
    public long getAvailableSize() {
        return UptunnelDb.getInstance().getTotalCount(table);
    }

    @Override
    public int getUploadTimeout() {
        return (int) config.getTimeout();
    }

    @Override
    public long getCheckDelay() {
        return config.getRetryInterval();
    }

    @Override
    public void onStart() {
        controller.scheduleCheckDelayed(getCheckDelay());
    }

    @Override
    public int getMaxRetryCount() {
        return config.getMaxCount();
    }

    @Override
    public long getCollectInterval() {
        return config.getMinInterval();
    }

    @Override
    public void onTaskFinished(int netType, Object data) {
    }

    @Override
    public long getCollectSize(int netType) {
        return config.getBatchSize();
    }

    @Override
    public boolean isNetworkAllowed(int netType) {
        return config.isNetworkAllowed(netType);
    }

    @Override
    public long getUploadLimit(int netType) {
        return config.getLimitByNetwork(netType);
    }

    @Override
    public boolean isCollectDisabled() {
        return !config.isEnabled();
    }
}

/*
 * Record of one event whose sdk, version, code and creation time are fixed when it is built; only
 * the payload can change afterwards.
 */
package unnamed;

import android.content.Context;

/**
 * One statistics event of an SDK: the SDK's name and version, the event code and its payload.
 */
public final class EventRecord {
    private final String sdk;
    private final String version;
    private final String eventCode;
    private final long time;
    /**
     * Null until setPayload is called, and NaviEnvironment logs it as "null" in that case.
     */
    private String payload;

    /**
     * The context is accepted but not stored; time is taken from the wall clock in milliseconds
     * right here.
     */
    public EventRecord(Context context, String sdk, String version, String eventCode) {
        this.sdk = sdk;
        this.version = version;
        this.eventCode = eventCode;
        this.time = System.currentTimeMillis();
    }

    public String getSdk() {
        return sdk;
    }

    public String getVersion() {
        return version;
    }

    public String getEventCode() {
        return eventCode;
    }

    public long getTime() {
        return time;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}

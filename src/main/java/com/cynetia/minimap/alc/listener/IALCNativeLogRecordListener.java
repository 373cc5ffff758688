package com.cynetia.minimap.alc.listener;

import com.cynetia.jni.alc.ALCLogLevel;

/**
 * ALC native log record listener.
 */
public interface IALCNativeLogRecordListener {

    void onRecord(ALCLogLevel level, String filter, String tag, String message);
}

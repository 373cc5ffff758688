/*
 * Callbacks for a batch's date, directory and file count, and for each log record.
 */
package com.cynetia.jni.alc.inter;

public interface ISceneLogObserver {
    void onCallbackData(String sceneLogDate, String dirPath, int fileCount);

    void onSceneLog(long timestamp, int pid, int threadID, String threadName, String content, String rawContent, int level);
}

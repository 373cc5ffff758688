/*
 * Callback receiving a scene-log date, a directory path and a file count.
 */
package com.cynetia.jni.alc.inter;

public interface ISceneLog {
    void onUploadData(String sceneLogDate, String dirPath, int fileCount);
}

/* Stand-in for the navigation engine's native library: the logger's start-up and thread id, and the engine's start-up. */
#include <jni.h>
#include <unistd.h>
#include <sys/syscall.h>

static int logger_ready = 0;

JNIEXPORT void JNICALL Java_com_autonavi_amap_navicore_AMapNaviLogger_nativeInit(JNIEnv *env, jclass cls) {
    logger_ready = 1;
}

JNIEXPORT jlong JNICALL Java_com_autonavi_amap_navicore_AMapNaviLogger_getTreadId(JNIEnv *env, jclass cls) {
    return (jlong) syscall(SYS_gettid);
}

JNIEXPORT void JNICALL Java_com_autonavi_amap_mapcore_MsgProcessor_nativeInitInfo(JNIEnv *env, jclass cls,
        jobject context, jstring auth, jstring sdk, jstring version, jstring engine_version, jstring param) {
}

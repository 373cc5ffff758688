/* Stand-in for the location SDK's native GNSS/security core: set-up calls succeed, solvers find nothing (a cached cell's position is handed back as stored), the MAC code is the MAC's 48-bit number, codecs hand their input back. */
#include <jni.h>
#include <stdio.h>

#define NC(name) Java_com_autonavi_jni_location_security_NativeCore_##name

JNIEXPORT jint JNICALL NC(initState)(JNIEnv *env, jclass c) { return 0; }

JNIEXPORT jint JNICALL NC(rtknchip)(JNIEnv *env, jclass c, jobject data, jlong version, jdoubleArray result,
        jdoubleArray base, jintArray slip, jdoubleArray ddcp, jobject sol, jobject link) { return 0; }

JNIEXPORT jint JNICALL NC(setupRTKnav)(JNIEnv *env, jclass c, jstring path) { return path != NULL ? 1 : 0; }

JNIEXPORT jint JNICALL NC(rtkNativeInit)(JNIEnv *env, jclass c) { return 1; }

JNIEXPORT void JNICALL NC(rtkNativeUnInit)(JNIEnv *env, jclass c) { }

JNIEXPORT jint JNICALL NC(get3DMA)(JNIEnv *env, jclass c, jobject data, jlong ts, jintArray prn, jdoubleArray tow) {
    return 0;
}

JNIEXPORT jint JNICALL NC(get3DMA1)(JNIEnv *env, jclass c, jobject data, jlong ts, jobject sats, jlong ts1,
        jobject loc, jlong ts2, jintArray prn, jdoubleArray tow) { return 0; }

JNIEXPORT void JNICALL NC(destroy3DMA)(JNIEnv *env, jclass c) { }

JNIEXPORT jint JNICALL NC(sendChipGps)(JNIEnv *env, jclass c, jlong ts, jlong ts1, jdouble lat, jdouble lon,
        jdouble alt, jfloat acc, jfloat varc, jfloat bearing) { return 0; }

JNIEXPORT jint JNICALL NC(init3DMA)(JNIEnv *env, jclass c, jstring path) { return path != NULL ? 1 : 0; }

JNIEXPORT jint JNICALL NC(initIod)(JNIEnv *env, jclass c, jstring json, jdoubleArray var) { return 1; }

JNIEXPORT jint JNICALL NC(sendGnssStatus)(JNIEnv *env, jclass c, jobject sats, jlong ts) { return 0; }

JNIEXPORT void JNICALL NC(getIod)(JNIEnv *env, jclass c, jobject sats, jlong ts, jintArray visible) { }

JNIEXPORT void JNICALL NC(getIodByRgm)(JNIEnv *env, jclass c, jobject ms, jobject clock, jlong ts, jdouble leap,
        jdouble bias, jdouble residuals, jintArray visible) { }

JNIEXPORT void JNICALL NC(inset_1iod_12_1hmm)(JNIEnv *env, jclass c, jlong ts, jint visible, jint used) { }

/* "aa:bb:cc:dd:ee:ff" (or with '-') as its 48-bit number; -1 when it is not a MAC. */
JNIEXPORT jlong JNICALL NC(encMac)(JNIEnv *env, jclass c, jstring mac) {
    if (mac == NULL) {
        return -1;
    }
    const char *s = (*env)->GetStringUTFChars(env, mac, NULL);
    unsigned int b[6];
    char sep[5];
    jlong value = -1;
    if (sscanf(s, "%2x%c%2x%c%2x%c%2x%c%2x%c%2x", &b[0], &sep[0], &b[1], &sep[1], &b[2], &sep[2], &b[3], &sep[3],
            &b[4], &sep[4], &b[5]) == 11) {
        value = 0;
        for (int i = 0; i < 6; i++) {
            value = (value << 8) | (b[i] & 0xff);
        }
    }
    (*env)->ReleaseStringUTFChars(env, mac, s);
    return value;
}

/* A cached cell's stored position (degrees times 1e6, as cd() leaves it) as "lon,lat,accuracy". */
JNIEXPORT jstring JNICALL NC(gcl)(JNIEnv *env, jclass c, jint lng, jint lat, jint acc) {
    char buf[96];
    snprintf(buf, sizeof buf, "%.6f,%.6f,%d", lng / 1e6, lat / 1e6, acc);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL NC(saos)(JNIEnv *env, jclass c, jstring s, jstring s2, jstring s3) { return s; }

JNIEXPORT jstring JNICALL NC(gwl)(JNIEnv *env, jclass c, jstring s, jint i, jint i2, jstring s2, jint i3) {
    return NULL;
}

JNIEXPORT jstring JNICALL NC(xxtAos)(JNIEnv *env, jclass c, jstring s, jstring key, jint i) { return s; }

JNIEXPORT jbyteArray JNICALL NC(xxt)(JNIEnv *env, jclass c, jbyteArray data, jint i) { return data; }

JNIEXPORT jint JNICALL NC(cd)(JNIEnv *env, jclass c, jint i) { return i; }

JNIEXPORT jstring JNICALL NC(ce)(JNIEnv *env, jclass c, jdouble d, jint i) {
    char buf[64];
    snprintf(buf, sizeof buf, "%.*f", i < 0 ? 0 : (i > 15 ? 15 : i), d);
    return (*env)->NewStringUTF(env, buf);
}

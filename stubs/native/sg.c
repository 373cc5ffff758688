/* Stand-in for the native "sg" library: encryptData/decryptData hand their input back unchanged. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_valdevia_business_jni_SGImp_encryptData(JNIEnv *env, jobject self, jstring data,
        jint keyLength, jint type) {
    return data;
}

JNIEXPORT jstring JNICALL Java_com_valdevia_business_jni_SGImp_decryptData(JNIEnv *env, jobject self, jstring data) {
    return data;
}

/* Stand-in for the native ALC log engine "amaplog": appends records within its level and group masks to files under its save dir and uploads them through AppInterfaces. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define RECORDS "records.log" /* one record a line: yyyyMMddHHmmss|kind|level|group|groupName|...|content */
#define ENGINE "engine.log"   /* engine controls and upload outcomes, one a line */
#define BIZFLOW "bizflow.log"

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static char save_dir[4096];
static char version[256];
static char *debug_config;
static int storage_closed;
static jlong aae_ptr;
static jlong shadow_seq;
static jint record_level_mask;
static jlong record_group_mask;

/* A leveled record is kept only when its level and group bits all lie within the masks. */
static int in_masks(jint level, jlong group) {
    return (level & record_level_mask) == level && (group & record_group_mask) == group;
}

static void put_str(FILE *f, JNIEnv *env, jstring s) {
    fputc('|', f);
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    for (const char *p = c; *p; p++) fputc(*p == '\n' || *p == '\r' ? ' ' : *p, f);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void append(const char *file, const char *line) {
    pthread_mutex_lock(&mu);
    if (save_dir[0]) {
        char path[4200];
        snprintf(path, sizeof path, "%s/%s", save_dir, file);
        FILE *f = fopen(path, "a");
        if (f) {
            fprintf(f, "%s\n", line);
            fclose(f);
        }
    }
    pthread_mutex_unlock(&mu);
}

static char *read_file(const char *file) {
    char path[4200], *buf = NULL;
    size_t len = 0;
    pthread_mutex_lock(&mu);
    snprintf(path, sizeof path, "%s/%s", save_dir, file);
    FILE *out = open_memstream(&buf, &len), *in = save_dir[0] ? fopen(path, "r") : NULL;
    if (in) {
        int c;
        while ((c = fgetc(in)) != EOF) fputc(c, out);
        fclose(in);
    }
    fclose(out);
    pthread_mutex_unlock(&mu);
    return buf;
}

/* Starts a record line; the caller adds its fields and passes the stream to record_end. */
static FILE *record_begin(char **buf, size_t *len, const char *kind, jint level, jlong group, JNIEnv *env,
        jstring group_name) {
    char stamp[32];
    time_t now = time(NULL);
    strftime(stamp, sizeof stamp, "%Y%m%d%H%M%S", localtime(&now));
    FILE *f = open_memstream(buf, len);
    fprintf(f, "%s|%s|%d|%lld", stamp, kind, (int) level, (long long) group);
    put_str(f, env, group_name);
    return f;
}

static void record_end(FILE *f, char **buf, const char *file) {
    fclose(f);
    if (!storage_closed) append(file, *buf);
    free(*buf);
}

static void ctl(JNIEnv *env, const char *name, const char *fmt, long long v, jstring s) {
    char *buf;
    size_t len;
    FILE *f = open_memstream(&buf, &len);
    fprintf(f, "%s|", name);
    fprintf(f, fmt, v);
    if (s != NULL) put_str(f, env, s);
    fclose(f);
    append(ENGINE, buf);
    free(buf);
}

/* Sends the stored records of one group (all when group is NULL) within [start, end] (0 = open) to the app's
 * IHttpService, with a NativeCallback whose shadow names this upload. */
static void upload(JNIEnv *env, const char *why, jstring jgroup, jlong start, jlong end) {
    const char *group = jgroup ? (*env)->GetStringUTFChars(env, jgroup, NULL) : NULL;
    char *all = read_file(RECORDS), *out, *save = NULL;
    size_t len;
    FILE *f = open_memstream(&out, &len);
    for (char *line = strtok_r(all, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        long long stamp = strtoll(line, NULL, 10);
        char *name = line;
        for (int i = 0; i < 4 && name; i++) name = strchr(name, '|') ? strchr(name, '|') + 1 : NULL;
        size_t n = name ? strcspn(name, "|") : 0;
        if (group && (!name || strlen(group) != n || strncmp(name, group, n) != 0)) continue;
        if ((start > 0 && stamp < start) || (end > 0 && stamp > end)) continue;
        fprintf(f, "%s\n", line);
    }
    fclose(f);
    free(all);
    char msg[512];
    snprintf(msg, sizeof msg, "upload|%s|%s|%lld|%lld|%zu", why, group ? group : "", (long long) start,
            (long long) end, len);
    if (group) (*env)->ReleaseStringUTFChars(env, jgroup, group);
    jclass ai = (*env)->FindClass(env, "com/cynetia/AppInterfaces");
    jobject service = ai == NULL ? NULL : (*env)->CallStaticObjectMethod(env, ai,
            (*env)->GetStaticMethodID(env, ai, "getHttpService", "()Lcom/cynetia/network/api/http/IHttpService;"));
    if (len == 0 || service == NULL || (*env)->ExceptionCheck(env)) {
        strncat(msg, len == 0 ? "|nothing" : "|no http service", sizeof msg - strlen(msg) - 1);
        append(ENGINE, msg);
        free(out);
        return;
    }
    jclass rc = (*env)->FindClass(env, "com/cynetia/network/api/http/request/HttpRequest");
    jobject req = (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "()V"));
    (*env)->CallVoidMethod(env, req, (*env)->GetMethodID(env, rc, "setMethod", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, "POST"));
    jbyteArray data = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, data, 0, (jsize) len, (const jbyte *) out);
    free(out);
    jclass bc = (*env)->FindClass(env, "com/cynetia/network/api/http/body/RequestBinaryBody");
    jobject body = (*env)->NewObject(env, bc, (*env)->GetMethodID(env, bc, "<init>", "(Ljava/lang/String;[B)V"),
            (*env)->NewStringUTF(env, "text/plain"), data);
    (*env)->CallVoidMethod(env, req, (*env)->GetMethodID(env, rc, "setBody",
            "(Lcom/cynetia/network/api/http/body/RequestBody;)V"), body);
    jclass cc = (*env)->FindClass(env, "com/cynetia/network/api/http/callback/cpp/NativeCallback");
    pthread_mutex_lock(&mu);
    jlong shadow = ++shadow_seq;
    pthread_mutex_unlock(&mu);
    jobject cb = (*env)->NewObject(env, cc, (*env)->GetMethodID(env, cc, "<init>", "(J)V"), shadow);
    jclass sc = (*env)->FindClass(env, "com/cynetia/network/api/http/IHttpService");
    jint req_id = (*env)->CallIntMethod(env, service, (*env)->GetMethodID(env, sc, "sendHttp",
            "(Lcom/cynetia/network/api/http/request/HttpRequest;Lcom/cynetia/network/api/http/callback/Callback;)I"),
            req, cb);
    char tail[96];
    snprintf(tail, sizeof tail, "|sent|shadow=%lld|reqId=%d", (long long) shadow, (int) req_id);
    strncat(msg, tail, sizeof msg - strlen(msg) - 1);
    append(ENGINE, msg);
}

/* Up-calls of the NativeCallback family: the outcome of an upload lands in the engine log. */
static void outcome(JNIEnv *env, const char *what, jint req_id, jobject response, jobject ex, jlong shadow, long long a,
        long long b) {
    int status = -1, code = 0;
    if (response != NULL) {
        jclass c = (*env)->FindClass(env, "com/cynetia/network/api/http/response/Response");
        status = (*env)->CallIntMethod(env, response, (*env)->GetMethodID(env, c, "getStatusCode", "()I"));
    }
    if (ex != NULL) {
        jclass c = (*env)->FindClass(env, "com/cynetia/network/api/http/exception/NetworkException");
        code = (*env)->CallIntMethod(env, ex, (*env)->GetMethodID(env, c, "getCode", "()I"));
    }
    char msg[256];
    snprintf(msg, sizeof msg, "%s|reqId=%d|shadow=%lld|status=%d|code=%d|%lld|%lld", what, (int) req_id,
            (long long) shadow, status, code, a, b);
    append(ENGINE, msg);
}

#define ALC(ret, name) JNIEXPORT ret JNICALL Java_com_cynetia_jni_alc_ALCManager_##name
#define CB(cls, name) JNIEXPORT void JNICALL Java_com_cynetia_network_api_http_callback_cpp_##cls##_##name

ALC(void, nativeInit)(JNIEnv *env, jobject self, jstring ver, jstring path, jint max_size, jint max_files,
        jobject network, jlong group_mask, jint level_mask, jstring flag) {
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    const char *v = ver ? (*env)->GetStringUTFChars(env, ver, NULL) : NULL;
    pthread_mutex_lock(&mu);
    snprintf(save_dir, sizeof save_dir, "%s", p ? p : "");
    snprintf(version, sizeof version, "%s", v ? v : "");
    record_level_mask = level_mask, record_group_mask = group_mask;
    for (char *s = save_dir + 1; *s; s++) {
        if (*s == '/') {
            *s = 0;
            mkdir(save_dir, 0755);
            *s = '/';
        }
    }
    mkdir(save_dir, 0755);
    pthread_mutex_unlock(&mu);
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    if (v) (*env)->ReleaseStringUTFChars(env, ver, v);
    char msg[512];
    snprintf(msg, sizeof msg, "init|%s|%d|%d|%s|%lld|%d", version, (int) max_size, (int) max_files,
            network ? "network" : "null", (long long) group_mask, (int) level_mask);
    append(ENGINE, msg);
}

ALC(void, nativeUninit)(JNIEnv *env, jobject self) {
    ctl(env, "uninit", "", 0, NULL);
    pthread_mutex_lock(&mu);
    save_dir[0] = 0;
    pthread_mutex_unlock(&mu);
}

ALC(void, nativeRecordSLog)(JNIEnv *env, jobject self, jint level, jint type, jlong group, jstring group_name,
        jstring module, jstring cls, jstring method, jstring file, jstring adcode, jstring params, jint line,
        jstring content) {
    if (!in_masks(level, group)) return;
    char *buf;
    size_t len;
    FILE *f = record_begin(&buf, &len, "SLOG", level, group, env, group_name);
    put_str(f, env, module), put_str(f, env, cls), put_str(f, env, method), put_str(f, env, file);
    put_str(f, env, adcode), put_str(f, env, params);
    fprintf(f, "|%d", (int) line);
    put_str(f, env, content);
    record_end(f, &buf, RECORDS);
}

ALC(void, nativeRecordSPerfLog)(JNIEnv *env, jobject self, jint level, jint type, jlong group, jstring group_name,
        jstring tag, jstring cls, jstring method, jstring file, jstring adcode, jstring params, jint line,
        jstring content) {
    if (!in_masks(level, group)) return;
    char *buf;
    size_t len;
    FILE *f = record_begin(&buf, &len, "SPERF", level, group, env, group_name);
    put_str(f, env, tag), put_str(f, env, cls), put_str(f, env, method), put_str(f, env, file);
    put_str(f, env, adcode), put_str(f, env, params);
    fprintf(f, "|%d", (int) line);
    put_str(f, env, content);
    record_end(f, &buf, RECORDS);
}

ALC(void, nativeRecord)(JNIEnv *env, jobject self, jint level, jlong group, jstring file, jstring method, jint line,
        jstring text) {
    if (!in_masks(level, group)) return;
    char *buf;
    size_t len;
    FILE *f = record_begin(&buf, &len, "RECORD", level, group, env, NULL);
    put_str(f, env, file), put_str(f, env, method);
    fprintf(f, "|%d", (int) line);
    put_str(f, env, text);
    record_end(f, &buf, RECORDS);
}

ALC(void, nativeRecordWithSubTag)(JNIEnv *env, jobject self, jint level, jint sub_tag, jlong group, jstring file,
        jstring method, jstring tag, jint line, jstring text) {
    if (!in_masks(level, group)) return;
    char *buf;
    size_t len;
    FILE *f = record_begin(&buf, &len, "RECORD", level, group, env, NULL);
    put_str(f, env, file), put_str(f, env, method), put_str(f, env, tag);
    fprintf(f, "|%d|%d", (int) sub_tag, (int) line);
    put_str(f, env, text);
    record_end(f, &buf, RECORDS);
}

ALC(void, nativeLog)(JNIEnv *env, jobject self, jint level, jstring tag, jstring file, jstring method, jstring t,
        jstring text) {
    if (!in_masks(level, 0)) return;
    char *buf;
    size_t len;
    FILE *f = record_begin(&buf, &len, "LOG", level, 0, env, NULL);
    put_str(f, env, tag), put_str(f, env, file), put_str(f, env, method), put_str(f, env, t), put_str(f, env, text);
    record_end(f, &buf, RECORDS);
}

static void scene(JNIEnv *env, jlong t, jint host, jint sc, jstring msg, jstring desc, jstring value, jint idx,
        jint code) {
    char *buf;
    size_t len;
    FILE *f = record_begin(&buf, &len, "SCENE", 0, 0, env, NULL);
    fprintf(f, "|%lld|%d|%d", (long long) t, (int) host, (int) sc);
    put_str(f, env, msg), put_str(f, env, desc), put_str(f, env, value);
    fprintf(f, "|%d|%d", (int) idx, (int) code);
    record_end(f, &buf, RECORDS);
}

ALC(void, nativeSceneLog)(JNIEnv *env, jobject self, jlong t, jint host, jint sc, jstring msg, jstring desc,
        jstring value, jint idx) {
    scene(env, t, host, sc, msg, desc, value, idx, 0);
}

ALC(void, nativeSceneLogEx)(JNIEnv *env, jobject self, jlong t, jint host, jint sc, jstring msg, jstring desc,
        jstring value, jint idx, jint code) {
    scene(env, t, host, sc, msg, desc, value, idx, code);
}

ALC(void, nativeAppActivityRecord)(JNIEnv *env, jobject self, jint type, jstring record) {
    char *buf;
    size_t len;
    FILE *f = record_begin(&buf, &len, "ACTIVITY", type, 0, env, NULL);
    put_str(f, env, record);
    record_end(f, &buf, RECORDS);
}

ALC(void, nativeRecordBizFlow)(JNIEnv *env, jobject self, jint type, jstring content) {
    char *buf;
    size_t len;
    FILE *f = record_begin(&buf, &len, "BIZFLOW", type, 0, env, NULL);
    put_str(f, env, content);
    record_end(f, &buf, BIZFLOW);
}

ALC(jstring, nativeFetchAllBizFlowLogs)(JNIEnv *env, jobject self) {
    char *all = read_file(BIZFLOW);
    jstring s = (*env)->NewStringUTF(env, all);
    free(all);
    return s;
}

ALC(void, nativeClearAllBizFlowLogs)(JNIEnv *env, jobject self) {
    char path[4200];
    pthread_mutex_lock(&mu);
    snprintf(path, sizeof path, "%s/%s", save_dir, BIZFLOW);
    if (save_dir[0]) remove(path);
    pthread_mutex_unlock(&mu);
}

ALC(void, nativeRecordUpload)(JNIEnv *env, jobject self, jint guaranteed) {
    upload(env, guaranteed ? "record:1" : "record:0", NULL, 0, 0);
}

ALC(void, nativeUpload)(JNIEnv *env, jobject self, jint guaranteed) {
    upload(env, guaranteed ? "all:1" : "all:0", NULL, 0, 0);
}

ALC(void, nativeuploadRecordsExPush)(JNIEnv *env, jobject self, jstring group, jint push) {
    upload(env, push ? "push:1" : "push:0", group, 0, 0);
}

ALC(void, nativeUploadRecordsEx)(JNIEnv *env, jobject self, jstring group, jlong start, jlong end) {
    upload(env, "range", group, start, end);
}

ALC(jstring, nativeGetALCVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, version);
}

ALC(jlong, nativeGetAlcLogInstance)(JNIEnv *env, jobject self) {
    return save_dir[0] ? 1 : 0;
}

ALC(jlong, nativeGetSceneLogInstance)(JNIEnv *env, jobject self) {
    return save_dir[0] ? 2 : 0;
}

ALC(jlong, nativeNetworkServiceImpl)(JNIEnv *env, jobject self) {
    return 3;
}

ALC(jlong, nativeGetAAEImplPtr)(JNIEnv *env, jobject self) {
    return aae_ptr;
}

ALC(void, nativeSetAAEImplPtrToALC)(JNIEnv *env, jobject self, jlong ptr) {
    aae_ptr = ptr;
    ctl(env, "setAAEImplPtr", "%lld", ptr, NULL);
}

ALC(jstring, nativeSetDebugGroupConfig)(JNIEnv *env, jobject self, jstring config) {
    const char *c = (*env)->GetStringUTFChars(env, config, NULL);
    pthread_mutex_lock(&mu);
    free(debug_config);
    debug_config = strdup(c);
    pthread_mutex_unlock(&mu);
    (*env)->ReleaseStringUTFChars(env, config, c);
    ctl(env, "setDebugGroupConfig", "", 0, config);
    return (*env)->NewStringUTF(env, "");
}

ALC(jstring, nativeGetDebugGroupConfig)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mu);
    jstring s = (*env)->NewStringUTF(env, debug_config ? debug_config : "");
    pthread_mutex_unlock(&mu);
    return s;
}

ALC(void, nativeSwitchRecordStorage)(JNIEnv *env, jobject self, jboolean close) {
    storage_closed = close;
    ctl(env, "switchRecordStorage", "%lld", close, NULL);
}

ALC(void, nativeBackgroundEvent)(JNIEnv *env, jobject self) { ctl(env, "backgroundEvent", "", 0, NULL); }
ALC(void, nativeDumpMessagesStat)(JNIEnv *env, jobject self) { ctl(env, "dumpMessagesStat", "", 0, NULL); }
ALC(void, nativeInitAppActivityRecord)(JNIEnv *env, jobject self, jstring p) { ctl(env, "initAppActivityRecord", "", 0, p); }
ALC(void, nativeSaveAppActivityRecord)(JNIEnv *env, jobject self) { ctl(env, "saveAppActivityRecord", "", 0, NULL); }
ALC(void, nativeSaveAppActivityRecordTo)(JNIEnv *env, jobject self, jstring p) { ctl(env, "saveAppActivityRecordTo", "", 0, p); }
ALC(void, nativeSceneLogSetCallback)(JNIEnv *env, jobject self, jobject cb) { ctl(env, "sceneLogSetCallback", "%lld", cb != NULL, NULL); }
ALC(void, nativeSceneLogSetObserver)(JNIEnv *env, jobject self, jobject o) { ctl(env, "sceneLogSetObserver", "%lld", o != NULL, NULL); }
ALC(void, nativeSceneLogSetLevel)(JNIEnv *env, jobject self, jint v) { ctl(env, "sceneLogSetLevel", "%lld", v, NULL); }
ALC(void, nativeSceneLogSetPerfMask)(JNIEnv *env, jobject self, jint v) { ctl(env, "sceneLogSetPerfMask", "%lld", v, NULL); }
ALC(void, nativeSetALCCloudConfig)(JNIEnv *env, jobject self, jstring s) { ctl(env, "setALCCloudConfig", "", 0, s); }
ALC(void, nativeSetAssertOptions)(JNIEnv *env, jobject self, jint v) { ctl(env, "setAssertOptions", "%lld", v, NULL); }
ALC(void, nativeSetCloudConfig)(JNIEnv *env, jobject self, jstring s) { ctl(env, "setCloudConfig", "", 0, s); }
ALC(void, nativeSetCustomGroup)(JNIEnv *env, jobject self, jlong g, jboolean c) { ctl(env, "setCustomGroup", c ? "%lld|close" : "%lld|open", g, NULL); }
ALC(void, nativeSetNetEnv)(JNIEnv *env, jobject self, jint v) { ctl(env, "setNetEnv", "%lld", v, NULL); }
ALC(void, nativeSetRecordCloudConfig)(JNIEnv *env, jobject self, jstring s) { ctl(env, "setRecordCloudConfig", "", 0, s); }
ALC(void, nativeSetRecordGroupMask)(JNIEnv *env, jobject self, jlong v) { record_group_mask = v; ctl(env, "setRecordGroupMask", "%lld", v, NULL); }
ALC(void, nativeSetRecordLogLevelMask)(JNIEnv *env, jobject self, jint v) { record_level_mask = v; ctl(env, "setRecordLogLevelMask", "%lld", v, NULL); }
ALC(void, nativeSetService)(JNIEnv *env, jobject self, jlong v) { ctl(env, "setService", "%lld", v, NULL); }
ALC(void, nativeSetThreadFactory)(JNIEnv *env, jobject self, jlong v) { ctl(env, "setThreadFactory", "%lld", v, NULL); }
ALC(void, nativeSwitchRecordConsole)(JNIEnv *env, jobject self, jboolean c) { ctl(env, "switchRecordConsole", "%lld", c, NULL); }
ALC(void, nativeSwitchRecordCustomGroup)(JNIEnv *env, jobject self, jlong g, jstring m, jboolean c) { ctl(env, c ? "switchRecordCustomGroup|close" : "switchRecordCustomGroup|open", "%lld", g, m); }
ALC(void, nativeUrlEvent)(JNIEnv *env, jobject self, jstring url, jint ev) { ctl(env, "urlEvent", "%lld", ev, url); }

CB(NativeCallback, nativeOnSuccess)(JNIEnv *env, jobject self, jint id, jobject r, jlong sh) { outcome(env, "success", id, r, NULL, sh, 0, 0); }
CB(NativeCallback, nativeOnFailure)(JNIEnv *env, jobject self, jint id, jobject r, jobject ex, jlong sh) { outcome(env, "failure", id, r, ex, sh, 0, 0); }
CB(NativeContinuousCallback, nativeOnSuccess)(JNIEnv *env, jobject self, jint id, jobject r, jlong sh) { outcome(env, "success", id, r, NULL, sh, 0, 0); }
CB(NativeContinuousCallback, nativeOnFailure)(JNIEnv *env, jobject self, jint id, jobject r, jobject ex, jlong sh) { outcome(env, "failure", id, r, ex, sh, 0, 0); }
CB(NativeContinuousCallback, nativeOnResponseCode)(JNIEnv *env, jobject self, jint id, jobject r, jlong sh) { outcome(env, "responseCode", id, r, NULL, sh, 0, 0); }
CB(NativeDownloadCallback, nativeOnSuccess)(JNIEnv *env, jobject self, jint id, jobject r, jlong sh) { outcome(env, "success", id, r, NULL, sh, 0, 0); }
CB(NativeDownloadCallback, nativeOnFailure)(JNIEnv *env, jobject self, jint id, jobject r, jobject ex, jlong sh) { outcome(env, "failure", id, r, ex, sh, 0, 0); }
CB(NativeDownloadCallback, nativeOnProgress)(JNIEnv *env, jobject self, jint id, jlong n, jlong total, jlong sh) { outcome(env, "progress", id, NULL, NULL, sh, n, total); }

CB(NativeContinuousCallback, nativeOnDataReceived)(JNIEnv *env, jobject self, jint id, jobject data, jlong sh) {
    jclass c = (*env)->FindClass(env, "com/cynetia/network/api/http/response/ByteArray");
    jint n = data ? (*env)->CallIntMethod(env, data, (*env)->GetMethodID(env, c, "length", "()I")) : 0;
    outcome(env, "data", id, NULL, NULL, sh, n, 0);
}

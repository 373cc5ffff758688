/*
 * Shared constants for the feedback upload code: request keys and paths, the success code, upload
 * and content defaults, single-thread pool sizing, and object-key, time and size values.
 */
package com.amap.api.feedback.utils;

import java.util.concurrent.TimeUnit;

public interface FeedbackConstant {
    String URL_SCHEME = "https";
    String END_POINT = "endPoint";
    String AK = "ak";
    String SK = "sk";
    String BUCKET = "bucket";
    String EXPIRATION = "expiration";
    String TOKEN = "token";
    String FEEDBACK_URI = "v1/transportation/event/upload";
    String RES_CODE = "errcode";
    String RES_DATA = "data";
    String TOKEN_URI = "v1/transportation/event/upload/token";
    int ERROR_CODE_OK = 10000;

    String CHARSET_UTF8 = "utf-8";
    String UPLOAD_REQ_METHOD_PUT = "PUT";
    String DEFAULT_MIME_TYPE = "application/octet-stream";

    // constant for thread pool
    int CORE_POOL_SIZE = 1;  // initial size of the thread pool
    int MAX_POOL_SIZE = 1 ; // maximum size of the thread pool
    /**
     * 20 * 1000 = 20000, read in TIME_UNIT milliseconds, so 20 seconds.
     */
    long KEEP_ALIVE_TIME = 20 * 1000L;
    TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;
    int QUEUE_LENGTH = 10; // thread waiting queue
    String THREAD_NAME = "AMFeedbackThread"; // tag of thread pool

    String SLASH_SEPARATOR = "/";
    String SLASH_POINT = ".";
    String OBJ_KEY_PREFIX = "tsapi";
    String TIME_FORMAT_PATTERN = "yyyyMMdd";
    /**
     * 5 * 1000 = 5000, the same product as REPORT_INTERVAL below.
     */
    int TOKEN_BUFFER = 5 * 1000;
    int TOKEN_DIVISOR = 1000;
    int REPORT_INTERVAL = 5 * 1000;
    /**
     * 200 * 1024 = 204800 bytes.
     */
    int PIC_SIZE = 200 * 1024;
}

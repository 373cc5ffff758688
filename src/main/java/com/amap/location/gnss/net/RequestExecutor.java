/*
 * Runs HTTP GET requests off the caller's thread and reports each outcome to a ResponseCallback as
 * a status code, an HTTP code and body text. getInstance lazily builds one shared executor.
 * requestAsync gives ThreadUtils a runnable that checks the callback's cancel flag, fetches
 * through AmapContext's network and reads the stream. It then calls onResult once.
 */
package com.amap.location.gnss.net;

import com.amap.location.support.AmapContext;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.util.IOUtils;
import com.amap.location.support.util.ThreadUtils;

import java.io.InputStream;

public class RequestExecutor {

    private static volatile RequestExecutor instance;
    private static Object lock = new Object();
    private Object sync = new Object();

    private RequestExecutor() {
    }

    public static RequestExecutor getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RequestExecutor();
                }
            }
        }
        return instance;
    }

    public void requestAsync(HttpRequest request, ResponseCallback callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                // Stays 0 unless a response arrived, so statuses 3 and 4 and early exceptions
                // report HTTP code 0.
                int resCode = 0;
                int status;
                String result = "";
                // callbacks run outside the try so a failing callback is not reported again as an error
                try {
                    // Statuses: 1 body read, 3 cancelled before sending, 4 no response, 5 no
                    // stream, 6 HTTP 400 or above, 7 exception with an empty body.
                    if (callback.checkCancelled()) {
                        status = 3;
                    } else {
                        request.returnBytes = false;
                        HttpResponse response = AmapContext.getNetwork().get(request);
                        if (response == null) {
                            status = 4;
                        } else {
                            resCode = response.statusCode;
                            if (resCode >= 400) {
                                status = 6;
                            } else {
                                is = response.stream;
                                if (is == null) {
                                    status = 5;
                                } else {
                                    result = IOUtils.readString(is);
                                    status = 1;
                                }
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    // The stream is closed on both paths before the callback runs.
                    IOUtils.closeQuietly(is);
                    callback.onResult(7, resCode, "", throwable);
                    return;
                }

                IOUtils.closeQuietly(is);
                callback.onResult(status, resCode, result, null);
            }
        });
    }

    public abstract static class ResponseCallback {
        private volatile boolean cancelled = false;

        private boolean checkCancelled() {
            return cancelled;
        }

        public abstract void onResult(int status, int statusCode, String result, Throwable throwable);

        /**
         * Static accessor so code outside the class can reach the private cancel check.
         */
        public static boolean isCancelled(ResponseCallback _this) {
            return _this.checkCancelled();
        }
    }
}

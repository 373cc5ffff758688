/*
 * Event-loop task that retries a topic token fetch by calling tokenExpried again.
 */
package com.alibaba.apush;

class TokenExpiredRetryTask implements Runnable {
    final TokenFetchCallback callback;

    public TokenExpiredRetryTask(TokenFetchCallback callback) {
        super();
        this.callback = callback;
    }

    public void run() {
        callback.client.tokenExpried(callback.topic);
    }
}

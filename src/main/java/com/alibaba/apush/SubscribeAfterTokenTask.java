/*
 * Event-loop task that applies a newly fetched token: a non-empty topic goes to subscribeTopicMsg,
 * otherwise subscribeUserMsg.
 */
package com.alibaba.apush;

class SubscribeAfterTokenTask implements Runnable {
    final TokenFetchCallback callback;
    final String token;

    public SubscribeAfterTokenTask(TokenFetchCallback callback, String token) {
        super();
        this.callback = callback;
        this.token = token;
    }

    public void run() {
        if (null != callback.topic && callback.topic.length() > 0) {
            callback.client.subscribeTopicMsg(callback.topic, token);
        } else {
            callback.client.subscribeUserMsg(token);
        }
    }
}

package com.alibaba.apush;

/**
 * connect callback
 */
public interface ApushConnectCallback {
    /**
     * called when apush has connected.
     * 
     * @param uid , connected user id
     * @param ecnt - if who is cared about user has connected the number of him.
     */
    public void onConnectCompleted(ApushClient client, String uid, int ecnt);
}

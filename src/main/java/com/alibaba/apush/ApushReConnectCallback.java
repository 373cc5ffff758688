package com.alibaba.apush;

/**
 * reconnect callback
 */
public interface ApushReConnectCallback {
    /**
     * called when apush reconnected.
     * 
     * @param uid , connected user id
     * @param ecnt - if who is cared about user has connected the number of him.
     */
    public void onReConnect(ApushClient client, String uid, int ecnt);
}

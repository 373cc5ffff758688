package com.alibaba.apush;

/**
 * disconnect callback
 */
public interface ApushDisConnectCallback {
    /**
     * called when apush disconnected.
     */
   void onDisConnect(ApushClient client);
}

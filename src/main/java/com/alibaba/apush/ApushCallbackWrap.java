package com.alibaba.apush;

/**
 * The token a subscription was made with, and the callback its messages go to.
 */
class ApushCallbackWrap {
    private final String token;
    private final ApushEventCallback eventCallback;

    ApushCallbackWrap(String token, ApushEventCallback eventCallback) {
        this.token = token;
        this.eventCallback = eventCallback;
    }

    String getToken() {
        return token;
    }

    ApushEventCallback getEventCallback() {
        return eventCallback;
    }
}

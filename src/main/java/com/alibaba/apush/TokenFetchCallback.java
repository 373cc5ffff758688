/*
 * Handles the result of each token request made by tokenExpried. A trimmed body longer than 10
 * characters that starts with "token=" yields the token, which a SubscribeAfterTokenTask applies
 * on the event loop 10 ms later. Any other body, an error or an exception ends in the retry check,
 * where a topic request is repeated after 60000 ms through TokenExpiredRetryTask and a failed
 * user-token request is not repeated.
 */
package com.alibaba.apush;

import android.util.Log;

import unnamed.HttpClient;
import unnamed.HttpResponse;

class TokenFetchCallback extends HttpClient.StringCallback {
    final ApushClient client;
    final String url;
    final String topic;
    
    public TokenFetchCallback(ApushClient client,String url,String topic) {
        super();
        this.client = client;
        this.url = url;
        this.topic = topic;
    }

    @Override
    public void onCompleted(Exception ex, HttpResponse response, String result) {
        try {
            if (ex != null) {
                String message = "get token fail:" + url;
                Log.w("apush", message, ex);
            } else {
                if (Log.isLoggable("apush", Log.INFO)) {
                    String message = "getToken,result:" + result;
                }
                result = result.trim();
                if (result.length() > 10 && result.startsWith("token=")) {
                    String token = result.substring(6);
                    this.client.httpClient.getEventLoop().postDelayed(new SubscribeAfterTokenTask(this,token), 10);
                    return;
                } else {
                    String message = "get token fail:" + url + ":" + result;
                    Log.w("apush", message);
                }
            }
        } catch (Exception e) {
            String message = "tokenExpried fail:" + url;
            Log.w("apush", message, e);
        }
        // Success returns early, so only failures reach this retry.
        if (null != topic && topic.length() > 0) {
            this.client.httpClient.getEventLoop().postDelayed(new TokenExpiredRetryTask(this), 60000);
        }
    }
}

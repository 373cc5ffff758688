/*
 * Abstract view of a received response: its status code, all headers as a name-to-list map, lookup
 * of a single header by key, and its body.
 */
package com.cynetia.network.api.http.response;

import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public abstract class Response {

    public abstract ResponseBody getBody();

    public abstract String getHeader(String key);

    public abstract Map<String, List<String>> getHeaders();

    public abstract int getStatusCode();
}

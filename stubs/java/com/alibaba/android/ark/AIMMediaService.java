// Stand-in for the IM SDK's media service: the constant part of a media URL is the URL without its query.
package com.alibaba.android.ark;

public class AIMMediaService {
    public String GetUrlConstantPart(String url) {
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }
}

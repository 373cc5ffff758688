/*
 * Multipart form body built as an ordered list of items, each either a plain field or a file path
 * under a key. addParam and addFile append in call order, and getItems returns the live list
 * rather than a copy.
 */
package com.cynetia.network.api.http.body;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class RequestMultipartBody extends RequestBody {

    private static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";

    /**
     * ArrayList keeps insertion order and allows repeated keys, unlike the map in the form body.
     */
    private final List<Item> mItems;

    public RequestMultipartBody() {
        super(CONTENT_TYPE_MULTIPART);
        mItems = new ArrayList<>();
    }

    public void addParam(final String key, final String value) {
        mItems.add(new Item(key, value, null));
    }

    public void addFile(final String key, final String filePath) {
        mItems.add(new Item(key, null, filePath));
    }

    public List<Item> getItems() {
        return mItems;
    }

    /**
     * Exactly one of param or filePath is set by addParam or addFile; the other stays null, which
     * shows which kind of item this is.
     */
    public static class Item {

        private final String mKey;
        private final String mParam;
        private final String mFilePath;

        public Item(final String key, final String param, final String filePath) {
            mKey = key;
            mParam = param;
            mFilePath = filePath;
        }

        public String getKey() {
            return mKey;
        }

        public String getParam() {
            return mParam;
        }

        public String getFilePath() {
            return mFilePath;
        }

    }
}

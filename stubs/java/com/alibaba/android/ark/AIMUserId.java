// Stand-in for the IM SDK's user id: the uid string of one user.
package com.alibaba.android.ark;

public class AIMUserId {
    public String uid;

    public AIMUserId(String uid) {
        this.uid = uid;
    }
}

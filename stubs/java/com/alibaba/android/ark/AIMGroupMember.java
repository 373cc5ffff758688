// Stand-in for the IM SDK's group member record: group, user and nickname.
package com.alibaba.android.ark;

public class AIMGroupMember {
    public String cid;
    public AIMUserId uid;
    public String nick;
}

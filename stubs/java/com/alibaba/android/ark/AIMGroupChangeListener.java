// Stand-in for the IM SDK's group change listener (a class the app extends).
package com.alibaba.android.ark;

import java.util.ArrayList;

public abstract class AIMGroupChangeListener {
    public abstract void OnGroupAdminChanged(ArrayList<AIMConversation> conversations);

    public abstract void OnGroupDismissed(ArrayList<String> cids);

    public abstract void OnGroupIconChanged(ArrayList<AIMConversation> conversations);

    public abstract void OnGroupKicked(ArrayList<String> cids);

    public abstract void OnGroupMemberCountChanged(ArrayList<AIMConversation> conversations);

    public abstract void OnGroupOwnerChanged(ArrayList<AIMConversation> conversations);

    public abstract void OnGroupSilenceAllChanged(ArrayList<AIMConversation> conversations);

    public abstract void OnGroupSilencedEndtimeChanged(ArrayList<AIMConversation> conversations);

    public abstract void OnGroupSilencedStatusChanged(ArrayList<AIMConversation> conversations);

    public abstract void OnGroupTitleChanged(ArrayList<AIMConversation> conversations);

    public abstract void OnGroupMemberPermissionsChanged(ArrayList<AIMConversation> conversations);

    public abstract void OnGroupMemberRoleChanged(AIMGroupRoleChangedNotify notify);
}

/*
 * Receives lists of GroupMemberInfo when group members are added, removed or updated.
 */
package unnamed;

import java.util.List;

public interface GroupMemberListener {
    void OnAdded(List<GroupMemberInfo> members);

    void OnRemoved(List<GroupMemberInfo> members);

    void OnUpdated(List<GroupMemberInfo> members);
}

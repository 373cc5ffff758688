/*
 * Mutable holder of a member's cid, uid and nick, as GroupMemberListener receives them.
 */
package unnamed;

public class GroupMemberInfo {
    public String cid;
    public String uid;
    public String nick;

    public GroupMemberInfo(String cid, String uid, String nick) {
        this.cid = cid;
        this.uid = uid;
        this.nick = nick;
    }
}

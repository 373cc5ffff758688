/*
 * Bridges conversation and group events from the AIM SDK services to app-level listeners. SDK
 * callbacks arrive on four adapter objects: the static GroupChangeListener and
 * GroupMemberChangeListener instances, shared by every dispatcher, and the per-instance
 * convListListener and convChangeListener. Each callback converts SDK objects through
 * ConversationConverter. The conversation callbacks also update the ConversationCache passed to
 * the constructor before any listener is called, so listeners see the cache already updated. Group
 * and member listener sets are static and shared across instances, while conversation listeners
 * belong to one instance. Events flow only after the register methods are called with a non-null
 * service, and the unregister methods detach the same adapter objects again.
 */
package unnamed;

import com.alibaba.android.ark.AIMConvChangeListener;
import com.alibaba.android.ark.AIMConvListListener;
import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMConvTypingCommand;
import com.alibaba.android.ark.AIMConvTypingMessageContent;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMGroupChangeListener;
import com.alibaba.android.ark.AIMGroupMember;
import com.alibaba.android.ark.AIMGroupMemberChangeListener;
import com.alibaba.android.ark.AIMGroupRoleChangedNotify;
import com.alibaba.android.ark.AIMGroupService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConversationEventDispatcher {

	/**
	 * Static, so every dispatcher instance and both static adapters share this one set.
	 * CopyOnWriteArraySet lets listeners be added or removed while a dispatch loop runs, because
	 * each loop walks a snapshot. Adding an equal listener twice keeps a single entry.
	 */
	public static CopyOnWriteArraySet<GroupListener> groupListeners = new CopyOnWriteArraySet<GroupListener>();
	/**
	 * Shared in the same way as groupListeners; it is filled by addGroupMemberListener and read by
	 * GroupMemberChangeListener.
	 */
	public static CopyOnWriteArraySet<GroupMemberListener> groupMemberListeners = new CopyOnWriteArraySet<GroupMemberListener>();

	/**
	 * One static adapter object, so registering through any dispatcher hands the same object to
	 * AIMGroupService, and unregistering through any dispatcher removes that same object.
	 */
	public static GroupChangeListener groupChangeListener = new GroupChangeListener();
	/**
	 * Single static member-event adapter, handed to the service by
	 * registerGroupMemberChangeListener2 and removed by unregisterGroupMemberChangeListener2.
	 */
	public static GroupMemberChangeListener groupMemberChangeListener = new GroupMemberChangeListener();

    public static CopyOnWriteArraySet<GroupListener> getGroupListeners(){
        return groupListeners;
    }
    public static CopyOnWriteArraySet<GroupMemberListener> getGroupMemberListeners(){
        return groupMemberListeners;
    }

    /**
     * Forwards AIMGroupService group events to every GroupListener in the static set. Each
     * conversation list is converted once with ConversationConverter.convertGroups, and that one
     * converted list is passed to each listener, so conversion cost does not grow with the number
     * of listeners. Dismissal and kick events carry plain id strings and are passed on exactly as
     * received.
     */
    public static class GroupChangeListener extends AIMGroupChangeListener{
        @Override
        public void OnGroupAdminChanged(ArrayList<AIMConversation> arrayList) {
            List<ConversationItem> tmpList = ConversationConverter.convertGroups(arrayList);
            for(GroupListener listener: ConversationEventDispatcher.getGroupListeners()){
                listener.OnGroupAdminChanged(tmpList);
            }
        }
        @Override
        public void OnGroupDismissed(ArrayList<String> arrayList) {
            for(GroupListener listener: ConversationEventDispatcher.getGroupListeners()){
                listener.OnDismissed(arrayList);
            }
        }
        @Override
        public void OnGroupIconChanged(ArrayList<AIMConversation> arrayList) {
            List<ConversationItem> tmpList = ConversationConverter.convertGroups(arrayList);
            for(GroupListener listener: ConversationEventDispatcher.getGroupListeners()){
                listener.OnIconChanged(tmpList);
            }
        }
        @Override
        public void OnGroupKicked(ArrayList<String> arrayList) {
            for(GroupListener listener: ConversationEventDispatcher.getGroupListeners()){
                listener.OnKicked(arrayList);
            }
        }
        @Override
        public void OnGroupMemberCountChanged(ArrayList<AIMConversation> arrayList) {
            List<ConversationItem> tmpList = ConversationConverter.convertGroups(arrayList);
            for(GroupListener listener: ConversationEventDispatcher.getGroupListeners()){
                listener.OnMemberCountChanged(tmpList);
            }
        }
        @Override
        public void OnGroupOwnerChanged(ArrayList<AIMConversation> arrayList) {
            List<ConversationItem> tmpList = ConversationConverter.convertGroups(arrayList);
            for(GroupListener listener: ConversationEventDispatcher.getGroupListeners()){
                listener.OnOwnerChanged(tmpList);
            }
        }
        @Override
        public void OnGroupSilenceAllChanged(ArrayList<AIMConversation> arrayList) {
            List<ConversationItem> tmpList = ConversationConverter.convertGroups(arrayList);
            for(GroupListener listener: getGroupListeners()){
                listener.OnGroupSilenceAllChanged(tmpList);
            }
        }
        @Override
        public void OnGroupSilencedEndtimeChanged(ArrayList<AIMConversation> arrayList) {
            List<ConversationItem> tmpList = ConversationConverter.convertGroups(arrayList);
            for(GroupListener listener: getGroupListeners()){
                listener.OnGroupSilencedEndtimeChanged(tmpList);
            }
        }
        @Override
        public void OnGroupSilencedStatusChanged(ArrayList<AIMConversation> arrayList) {
            List<ConversationItem> tmpList = ConversationConverter.convertGroups(arrayList);
            for(GroupListener listener: getGroupListeners()){
                listener.OnGroupSilencedStatusChanged(tmpList);
            }
        }


        @Override
        public void OnGroupTitleChanged(ArrayList<AIMConversation> arrayList) {
            List<ConversationItem> tmpList = ConversationConverter.convertGroups(arrayList);
            for(GroupListener listener: getGroupListeners()){
                listener.OnTitleChanged(tmpList);
            }
        }

        @Override
        public void OnGroupMemberPermissionsChanged(ArrayList<AIMConversation> arrayList) {

        }

        @Override
        public void OnGroupMemberRoleChanged(AIMGroupRoleChangedNotify aimGroupRoleChangedNotify) {

        }
    }

    /**
     * Each member event converts its AIMGroupMember list once with
     * ConversationConverter.convertMembers and hands that same list to every GroupMemberListener
     * in the static set.
     */
    public static class GroupMemberChangeListener extends AIMGroupMemberChangeListener{
        @Override
        public void OnAddedMembers(ArrayList<AIMGroupMember> arrayList) {
            List<GroupMemberInfo> tmpList = ConversationConverter.convertMembers(arrayList);
            for(GroupMemberListener listener: ConversationEventDispatcher.getGroupMemberListeners()){
                listener.OnAdded(tmpList);
            }
        }

        @Override
        public void OnRemovedMembers(ArrayList<AIMGroupMember> arrayList) {
            List<GroupMemberInfo> tmpList = ConversationConverter.convertMembers(arrayList);
            for(GroupMemberListener listener: ConversationEventDispatcher.getGroupMemberListeners()){
                listener.OnRemoved(tmpList);
            }
        }

        @Override
        public void OnUpdatedMembers(ArrayList<AIMGroupMember> arrayList) {
            List<GroupMemberInfo> tmpList = ConversationConverter.convertMembers(arrayList);
            for(GroupMemberListener listener: ConversationEventDispatcher.getGroupMemberListeners()){
                listener.OnUpdated(tmpList);
            }
        }

    }

    /**
     * Per-instance set, unlike the static group sets; it is read by convListListener,
     * convChangeListener and notifyConversationsAdded.
     */
    public CopyOnWriteArraySet<ConversationListener> conversationListeners = new CopyOnWriteArraySet<ConversationListener>();

    /**
     * Cache that every conversation callback updates before listeners run, so a listener reading
     * it already sees the new state.
     */
    public ConversationCache processor;

    /**
     * 构造函数：传入用于缓存回话数据的缓存器.
     * @param processor :缓存器
     */
    public ConversationEventDispatcher(ConversationCache processor) {
        this.processor = processor;
    }

    /**
     * 添加会话监听器.
     * @param listener :监听器
     */
    public void addConversationListener(ConversationListener listener) {
        // Null is ignored, and CopyOnWriteArraySet also ignores a listener that is already
        // present.
        if (listener != null) {
            conversationListeners.add(listener);
        }
    }
    /**
     * Instance method that writes to the static set, so a group listener added through one
     * dispatcher is notified of events from any registration.
     */
    public void addGroupListener(GroupListener listener){
        if(listener != null){
            groupListeners.add(listener);
        }
    }
    public void addGroupMemberListener(GroupMemberListener listener){
        if(listener != null){
            groupMemberListeners.add(listener);
        }
    }
    /**
     * 处理会话向监听器分发通知.
     * @param aimConversations :事件数据
     */
    public final void notifyConversationsAdded(ArrayList<AIMConversation> aimConversations) {	
        // A new ConversionContext is made for each batch, so it is not shared with earlier calls.
        ConversionContext context = new ConversionContext();
        // Listeners receive the list returned by the cache's addConversations rather than the raw
        // converted list.
        List<ConversationItem> items = processor.addConversations(ConversationConverter.convertWithContext(aimConversations, context));
        for (ConversationListener listener : this.conversationListeners) {
            if (listener != null) {
                listener.onConversationsAdded(items);
            }
        }
    }

    /**
     * 对AIMGroupService注册群回话事件监听器.
     * @param aimGroupService :AIMGroupService
     */
    public synchronized void registerGroupChangeListener(AIMGroupService aimGroupService) {
        // A null service is logged and ignored. No registered flag guards this method, so every
        // call passes groupChangeListener to the service again.
        if(aimGroupService == null){
            AppLogger.error("AIMConvEventDispatcher","registerAIMGroupChangeListener() aIMGroupService is null");
            return;
        }
        aimGroupService.AddGroupChangeListener(groupChangeListener);
    }

    /**
     * 对AIMConvService注册会话事件监听器.
     * @param aimConvService :AIMConvService
     */
    public synchronized void registerConvListeners(AIMConvService aimConvService) {
        if (aimConvService == null) {
            return;
        }

        // The registered flag turns repeated calls into no-ops, so the two adapters are attached
        // at most once per instance. Because the method is synchronized, the check and the set
        // cannot interleave between threads.
        if (this.registered) {
            return;
        }

        this.registered = true;
        aimConvService.AddConvListListener(this.convListListener);
        aimConvService.AddConvChangeListener(this.convChangeListener);
    }
    /**
     * 对AIMGroupService注册群成员事件监听器.
     * @param aimGroupService : AIMGroupService.
     */
    public synchronized void registerGroupMemberChangeListener2(AIMGroupService aimGroupService) {
        if(aimGroupService == null){
            AppLogger.error("AIMConvEventDispatcher","registerGroupMemberChangeListener() aIMGroupService is null");
            return;
        }
        aimGroupService.AddGroupMemberChangeListener(groupMemberChangeListener);
    }

    /**
     * 移除会话监听器.
     * @param listener :会话监听器
     */
    public void removeConversationListener(ConversationListener listener) {
        if (listener != null) {
            conversationListeners.remove(listener);
        }
    }
    /**
     * Removes from the static set, so this detaches the listener for every dispatcher instance,
     * not just this one.
     */
    public void removeGroupListener(GroupListener listener) {
        if (listener != null) {
            groupListeners.remove(listener);
        }
    }
    public void removeGroupMemberListener(GroupMemberListener listener) {
        if (listener != null) {
            groupMemberListeners.remove(listener);
        }
    }
    /**
     * 从AIMGroupService注销群会话事件监听器.
     * @param aimGroupService :AIMGroupService
     */
    public synchronized void unregisterGroupChangeListener(AIMGroupService aimGroupService) {
        if(aimGroupService == null){
            AppLogger.error("AIMConvEventDispatcher","unregisterAIMGroupChangeListener() aimGroupService is null");
            return;
        }
        aimGroupService.RemoveGroupChangeListener(groupChangeListener);
    }

    /**
     * 从AIMConvService注销会话事件监听器.
     * @param aimConvService :AIMConvService
     */
    public synchronized void unregisterConvListeners(AIMConvService aimConvService) {
        if (aimConvService == null) {
            return;
        }

        // Detaches only after a successful registerConvListeners. It clears the flag so that a
        // later register call attaches the adapters again.
        if (!this.registered) {
            return;
        }

        this.registered = false;
        aimConvService.RemoveConvListListener(this.convListListener);
        aimConvService.RemoveConvChangeListener(this.convChangeListener);
    }
    /**
     * 从AIMGroupService注销群成员事件监听器.
     * @param aimGroupService : AIMGroupService.
     */
    public synchronized void unregisterGroupMemberChangeListener2(AIMGroupService aimGroupService) {
        if(aimGroupService == null){
            AppLogger.error("AIMConvEventDispatcher","unregisterGroupMemberChangeListener() aIMGroupService is null");
            return;
        }
        aimGroupService.RemoveGroupMemberChangeListener(groupMemberChangeListener);
    }

    // 是否注册过AIMConvService会话监听器.
    public boolean registered;

    // 监听器：用于对已经添加到AIMConvService中的会话事件进行监听.
    public AIMConvListListener convListListener = new AIMConvListListener() {
        /**
         * 向AIMConvService添加会话列表，通知监听到此事件的监听器.
         * @param aimConversations : 会话列表
         */
        @Override
        public void OnAddedConversations(ArrayList<AIMConversation> aimConversations) {
        	// Unlike notifyConversationsAdded, listeners here get the converted list itself rather
        	// than what addConversations returns.
        	ConversionContext context = new ConversionContext();
            List<ConversationItem> items = ConversationConverter.convertWithContext(aimConversations, context);

            processor.addConversations(items);
            for (ConversationListener listener : conversationListeners) {
                if (listener != null) {
                    listener.onConversationsAdded(items);
                }
            }
        }

        /**
         * 从AIMConvService删除会话列表，通知监听到此事件的监听器.
         * @param arrayList : 会话id列表
         */
        @Override
        public void OnRemovedConversations(ArrayList<String> arrayList) {
            ConversionContext context = new ConversionContext();
            // The cache turns the removed ids into items. A null or empty result ends the call
            // without notifying any listener.
            List<ConversationItem> items = processor.removeConversations(arrayList, context);
            if (items == null || items.isEmpty()) {
                return;
            }
            for (ConversationListener listener : conversationListeners) {
                if (listener != null) {
                    listener.onConversationsRemoved(items);
                }
            }
        }

        /**
         * 刷新AIMConvService会话列表，通知监听到此事件的监听器.
         * @param aimConversations : 会话列表
         */
        @Override
        public void OnRefreshedConversations(ArrayList<AIMConversation> aimConversations) {
            // Converts with convertAll, without a ConversionContext. The cache is cleared before
            // the add, so afterwards it holds only this refreshed list. The clear and the listener
            // calls happen even when the refreshed list is empty.
            List<ConversationItem> items = ConversationConverter.convertAll(aimConversations);

            processor.clear();
            processor.addConversations(items);
            for (ConversationListener listener : conversationListeners) {
                if (listener != null) {
                    listener.onConversationsRefreshed(items);
                }
            }
        }
    };

    /**
     * 监听器：用于对已经添加到AIMConvService中的会话详细内容信息进行监听.
     * 有OnConvXXXXChanged()系列方法.
     */
    public AIMConvChangeListener convChangeListener = new AIMConvChangeListener() {
        @Override
        public void OnConvBizTypeChanged(ArrayList<AIMConversation> aimConversations) {
            dispatchChange(aimConversations, 
            			   ConversationChangeType.TYPE_BIZ_TYPE_CHANGED);
        }

        @Override
        public void OnConvClearMessage(ArrayList<AIMConversation> arrayList) {
        }

        @Override
        public void OnConvDraftChanged(ArrayList<AIMConversation> aimConversations) {
            dispatchChange(aimConversations,
            			   ConversationChangeType.TYPE_DRAFT_CHANGED);
        }

        @Override
        public void OnConvExtensionChanged(ArrayList<AIMConversation> aimConversations) {
            dispatchChange(aimConversations,
            			   ConversationChangeType.TYPE_EXTENSION_CHANGED);
        }

        @Override
        public void OnConvLastMessageChanged(ArrayList<AIMConversation> aimConversations) {
            dispatchChange(aimConversations,
            			   ConversationChangeType.TYPE_LAST_MESSAGE_CHANGED);
        }

        @Override
        public void OnConvLocalExtensionChanged(ArrayList<AIMConversation> arrayList) {
        }

        @Override
        public void OnConvNotificationChanged(ArrayList<AIMConversation> aimConversations) {
            dispatchChange(aimConversations, 
            			   ConversationChangeType.TYPE_NOTIFICATION_CHANGED);
        }

        @Override
        public void OnConvStatusChanged(ArrayList<AIMConversation> arrayList) {
        }

        @Override
        public void OnConvTopChanged(ArrayList<AIMConversation> aimConversations) {
            dispatchChange(aimConversations, 
            			   ConversationChangeType.TYPE_TOP_CHANGED);
        }

        @Override
        public void OnConvTypingEvent(String cid, AIMConvTypingCommand aimConvTypingCommand, AIMConvTypingMessageContent aimConvTypingMessageContent) {
        }

        @Override
        public void OnConvUserExtensionChanged(ArrayList<AIMConversation> arrayList) {
        }
        
        @Override
        public void OnConvUTagsChanged(ArrayList<AIMConversation> arrayList) {

        }


        @Override
        public void OnConvUnreadCountChanged(ArrayList<AIMConversation> aimConversations) {
            dispatchChange(aimConversations, 
            			   ConversationChangeType.TYPE_UNREAD_COUNT_CHANGED);
        }
    };

    /**
     * 调用会话监听器分发会话变化事件.
     * @param aimConversations :事件数据
     * @param type :事件类型.
     */
    private void dispatchChange(ArrayList<AIMConversation> aimConversations, 
            					ConversationChangeType type) {
    	this.dispatchChangeToListeners(aimConversations, type);
    }

    /**
     * Updates the cache for the changed conversations and calls the listener method that matches
     * type, using the items the cache returns. After that it announces, through
     * notifyConversationsAdded, any conversations the cache put into addedAimConversations. The
     * change callbacks always run before the add callbacks, and the add step still runs when the
     * cache returned no updated items.
     */
    public final void dispatchChangeToListeners(ArrayList<AIMConversation> aimConversations, 
    										ConversationChangeType type) {
        // Out-parameter: updateConversations may place conversations in it, and whatever it holds
        // afterwards is treated as newly added.
        ArrayList<AIMConversation> addedAimConversations = new ArrayList<AIMConversation>();

        ConversionContext context = new ConversionContext();
        List<ConversationItem> items = processor.updateConversations(aimConversations, 
                addedAimConversations, type, context);

        if (items != null && !items.isEmpty()) {
            for (ConversationListener listener : conversationListeners) {
                if (listener != null) {
                    // There is no default branch, so a type without a case here still updates the
                    // cache but reaches no listener method.
                    switch (type) {
                        case TYPE_LAST_MESSAGE_CHANGED:
                            listener.onLastMessageChanged(items);
                            break;

                        case TYPE_BIZ_TYPE_CHANGED:
                            listener.onBizTypeChanged(items);
                            break;
                        case TYPE_UNREAD_COUNT_CHANGED:
                            listener.onUnreadCountChanged(items);
                            break;
                        case TYPE_EXTENSION_CHANGED:
                            listener.onExtensionChanged(items);
                            break;
                        case TYPE_NOTIFICATION_CHANGED:
                            listener.onNotificationChanged(items);
                            break;
                        case TYPE_TOP_CHANGED:
                            listener.onTopChanged(items);
                            break;
                        case TYPE_DRAFT_CHANGED:
                            listener.onDraftChanged(items);
                            break;

                    }
                }
            }
        }

        // Runs after the change loop and makes its own ConversionContext inside
        // notifyConversationsAdded, so onConversationsAdded for these follows any change callbacks
        // from the same batch.
        if (!addedAimConversations.isEmpty()) {
            this.notifyConversationsAdded(addedAimConversations);
        }
    }
}

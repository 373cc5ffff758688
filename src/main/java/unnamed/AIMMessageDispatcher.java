/*
 * Fans out events from the AIM message service to app listeners. One AIMMsgListener and one
 * AIMMsgChangeListener are attached while any listener is registered and detached once none
 * remain. dispatchByCid groups each event's messages by conversation and calls the one weakly held
 * ConversationMessageListener registered for that cid. New and recalled messages also go to every
 * GlobalMessageListener, after each message gets its conversation's business type from the app's
 * conversation cache or, on a miss, from an asynchronous conversation-service lookup. Every
 * message seen also records its local id against its mid.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMConvGetConvListener;
import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgChangeListener;
import com.alibaba.android.ark.AIMMsgListener;
import com.alibaba.android.ark.AIMMsgSendMediaProgress;
import com.alibaba.android.ark.AIMMsgService;
import com.alibaba.android.ark.AIMNewMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * AIM消息监听分发器
 * 用单例的AIMMsgListener和AIMMsgChangeListener统一监听各会话的消息，再按会话分发到各自注册的ConversationMessageListener
 */
public class AIMMessageDispatcher {

    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built object
     * to other threads.
     */
    public static volatile AIMMessageDispatcher instance;

    public static AIMMessageDispatcher getInstance() {
        if (null == instance) {
            synchronized (AIMMessageDispatcher.class) {
                if (null == instance) {
                    instance = new AIMMessageDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * One listener per conversation id; adding another for the same cid replaces the first. Weak
     * references let a listener be collected without unregistering, and dead entries are pruned
     * lazily when an event for that cid arrives.
     */
    public HashMap<String, WeakReference<ConversationMessageListener>> listenersByCid =
            new HashMap<String, WeakReference<ConversationMessageListener>>();
    /**
     * Copy-on-write, so a listener may add or remove itself while notifyGlobalListeners is
     * iterating without disturbing the loop.
     */
    public CopyOnWriteArraySet<GlobalMessageListener> globalListeners =
            new CopyOnWriteArraySet<GlobalMessageListener>();
    /**
     * True while msgListener and msgChangeListener are attached to the message service; keeps them
     * from being added twice.
     */
    public boolean registered = false;
    /**
     * Filled for every message passing through dispatchByCid, even when no per-conversation
     * listener exists, and emptied only by clearAll.
     */
    public ConcurrentHashMap<String, String> localIdToMid =
            new ConcurrentHashMap<String, String>();

    public AIMMsgListener msgListener = new AIMMsgListener() {
        @Override
        public void OnStoredMessages(ArrayList<AIMMessage> arrayList) {}

        @Override
        public void OnAddedMessages(ArrayList<AIMNewMessage> newMsgList) {
            // A null or empty batch yields an empty list, which both dispatch paths below then
            // ignore.
            ArrayList<AIMMessage> messageList = new ArrayList<AIMMessage>();
            if (null != newMsgList && !newMsgList.isEmpty()) {
                for (AIMNewMessage newMsg : newMsgList) {
                    messageList.add(newMsg.msg);
                }
            }
            // Per-conversation listeners see every added message, while the global path drops
            // messages that MessageUtils.isIgnored rejects.
            dispatchByCid(messageList, 1);
            dispatchNewMessages(messageList);//分发收到的新消息做业务类型匹配再通知
        }

        @Override
        public void OnRemovedMessages(ArrayList<AIMMessage> messageList) {
            dispatchByCid(messageList, 2);
        }
    };

    public AIMMsgChangeListener msgChangeListener = new AIMMsgChangeListener() {
        @Override
        public void OnMsgUnreadCountChanged(ArrayList<AIMMessage> arrayList) {
            // Every change callback maps to update operation 3, so a per-conversation listener
            // cannot tell which property changed.
            dispatchByCid(arrayList, 3);
        }

        @Override
        public void OnMsgUserExtensionChanged(ArrayList<AIMMessage> arrayList) {
            dispatchByCid(arrayList, 3);
        }

        @Override
        public void OnMsgExtensionChanged(ArrayList<AIMMessage> messageList) {
            dispatchByCid(messageList, 3);
        }

        @Override
        public void OnMsgLocalExtensionChanged(ArrayList<AIMMessage> arrayList) {
            dispatchByCid(arrayList, 3);
        }

        @Override
        public void OnMsgStatusChanged(ArrayList<AIMMessage> arrayList) {
            dispatchByCid(arrayList, 3);
        }

        @Override
        public void OnMsgReadStatusChanged(ArrayList<AIMMessage> arrayList) {
            dispatchByCid(arrayList, 3);
        }

        @Override
        public void OnMsgRecalled(ArrayList<AIMMessage> arrayList) {
            dispatchByCid(arrayList, 3);
            // Recalls also reach global listeners as event 11 after the same business-type lookup
            // as new messages, but without the isIgnored filter.
            dispatchWithBizType(11, arrayList);
        }

        @Override
        public void OnMsgSendMediaProgressChanged(AIMMsgSendMediaProgress progress) {
            if (null == progress || TextUtils.isEmpty(progress.cid)) {
                return;
            }

            // Progress goes only to the conversation's own listener, never to global listeners; a
            // collected listener's entry is dropped instead.
            WeakReference<ConversationMessageListener> listenerWeakRef;
            synchronized (AIMMessageDispatcher.this) {
                listenerWeakRef = listenersByCid.get(progress.cid);
            }
            if (null == listenerWeakRef) {
                return;
            }
            ConversationMessageListener listener = listenerWeakRef.get();
            if (null == listener) {
                synchronized (AIMMessageDispatcher.this) {
                    if (listenersByCid.get(progress.cid) == listenerWeakRef) {
                        listenersByCid.remove(progress.cid);
                    }
                }
            } else {
                listener.onSendMediaProgress(new MediaProgressEvent(progress));
            }
        }
    };

    // operate: 1 新增, 2 删除, 3 更新
    public final void dispatchByCid(ArrayList<AIMMessage> messageList, int operate) {
        if (null == messageList) {
            return;
        }

        ConversionContext mapContext = new ConversionContext();
        // Groups by cid, keeping arrival order within each conversation: messages [a1, b1, a2]
        // from A and B become A→[a1, a2] and B→[b1], so each listener gets one call per batch.
        Map<String, List<AIMMessage>> messagesByCid = new HashMap<String, List<AIMMessage>>(1);
        for (AIMMessage message : messageList) {
            String cid = message.getCid();
            List<AIMMessage> messagesOfCid = messagesByCid.get(cid);
            if (null == messagesOfCid) {
                messagesOfCid = new ArrayList<AIMMessage>();
                messagesByCid.put(cid, messagesOfCid);
            }
            messagesOfCid.add(message);
            String mid = message.mid;
            String localid = message.localid;
            // Runs before the listener check below, so the id map fills even when nobody listens.
            // Both localid and mid must be non-null, because ConcurrentHashMap throws
            // NullPointerException on null keys or values.
            localIdToMid.put(localid, mid);

            mapContext.add(localid);
        }

        synchronized (this) {
            if (listenersByCid.isEmpty()) {
                return;
            }
        }

        Set<Map.Entry<String, List<AIMMessage>>> entrySet = messagesByCid.entrySet();
        for (Map.Entry<String, List<AIMMessage>> entry : entrySet) {
            String cid = entry.getKey();
            WeakReference<ConversationMessageListener> listenerWeakRef;
            synchronized (this) {
                listenerWeakRef = listenersByCid.get(cid);
            }
            if (null == listenerWeakRef) {
                continue;
            }
            ConversationMessageListener listener = listenerWeakRef.get();
            if (null == listener) {
                // Pruning here does not detach from the message service; that happens only when a
                // remove call or clearAll runs unregisterAimListeners.
                synchronized (this) {
                    if (listenersByCid.get(cid) == listenerWeakRef) {
                        listenersByCid.remove(cid);
                    }
                }
                continue;
            }

            List<AIMMessage> messages = entry.getValue();
            if (null == messages || messages.isEmpty()) {
                continue;
            }

            List<IMMessage> convertedList = MessageUtils.toIMMessages(messages);

            // Any operate code other than 1, 2 or 3 is dropped without notice.
            if (operate == 1) {
                listener.onMessagesAdded(convertedList);
            } else if (operate == 2) {
                listener.onMessagesRemoved(convertedList);
            } else if (operate == 3) {
                listener.onMessagesUpdated(convertedList);
            } else {
                //ignore
            }
        }
    }

    public synchronized void addListener(String cid, ConversationMessageListener listener) {
        if (null == listener) {
            return;
        }

        // The first listener attaches to the message service; later calls find registered already
        // true and only update the map.
        listenersByCid.put(cid, new WeakReference<ConversationMessageListener>(listener));
        registerAimListeners();
    }

    public synchronized void removeListener(String cid) {
        // Detaching happens only if this removal left both collections empty.
        listenersByCid.remove(cid);
        unregisterAimListeners();
    }

    public synchronized void removeListenerIfSame(String cid, ConversationMessageListener listener) {
        if (null == listener) {
            return;
        }

        WeakReference<ConversationMessageListener> weakRef = listenersByCid.get(cid);
        ConversationMessageListener localListener = (null == weakRef) ? null : weakRef.get();
        // Compares references, so if a newer listener has since been added for this cid, an older
        // owner's call leaves it in place. A collected listener never matches either, so its stale
        // entry stays.
        if (localListener != listener) {
            return;
        }

        listenersByCid.remove(cid);
        unregisterAimListeners();
    }

    public synchronized void addGlobalListener(GlobalMessageListener listener) {
        if (null == listener) {
            return;
        }

        globalListeners.add(listener);
        registerAimListeners();
    }

    public synchronized void removeGlobalListener(GlobalMessageListener listener) {
        if (null == listener) {
            return;
        }

        globalListeners.remove(listener);
        unregisterAimListeners();
    }

    public synchronized void refresh(AIMMsgService oldMsgService) {
        // On a new login, leaves the previous message service first, then attaches to the current
        // one if listeners exist (also when an earlier attempt found no message service).
        if (registered && null != oldMsgService) {
            oldMsgService.RemoveMsgListener(msgListener);
            oldMsgService.RemoveMsgChangeListener(msgChangeListener);
        }
        registered = false;
        registerAimListeners();
    }

    public synchronized void clearAll() {
        // Clears the id map too; the collections are then empty, so the next call detaches.
        localIdToMid.clear();
        listenersByCid.clear();
        globalListeners.clear();
        unregisterAimListeners();
    }

    public final synchronized void registerAimListeners() {
        // With no listener of either kind there is nothing to deliver, so attaching waits until
        // one is added.
        if (listenersByCid.isEmpty() && globalListeners.isEmpty()) {
            return;
        }

        if (!registered) {
            // When the service is null, registered stays false, so a later add or refresh tries
            // again.
            AIMMsgService aimMsgService = AppContainer.getInstance().getAimServices().msgService;
            if (null != aimMsgService) {
                AppLogger.debug("AIMMsgEventDispatcher", "registerAIMListener");
                registered = true;
                aimMsgService.AddMsgListener(msgListener);
                aimMsgService.AddMsgChangeListener(msgChangeListener);
            } else {
                AppLogger.error("AIMMsgEventDispatcher",
                        "registerAIMListener error: aimMsgService is null.");
            }
        }

    }

    public final synchronized void unregisterAimListeners() {
        if (listenersByCid.isEmpty() && globalListeners.isEmpty()) {
            if (registered) {
                // Reset before the service lookup, so even with a null service the dispatcher
                // counts as detached and attaches again on the next add.
                registered = false;
                AIMMsgService aimMsgService = AppContainer.getInstance().getAimServices().msgService;
                if (null != aimMsgService) {
                    AppLogger.debug("AIMMsgEventDispatcher", "unregisterAIMListener");
                    aimMsgService.RemoveMsgListener(msgListener);
                    aimMsgService.RemoveMsgChangeListener(msgChangeListener);
                } else {
                    AppLogger.warn("AIMMsgEventDispatcher",
                            "unregisterAIMListener error: aimMsgService is null.");
                }
            }
        }

    }

    public Map<String, String> getLocalIds() {
        // Returns the live concurrent map, not a copy, so a caller's changes affect the
        // dispatcher.
        return localIdToMid;
    }

    /**
     * 分发消息接收事件
     * 从消息收到会话列表中获取业务类型set给消息，不在会话列表中的会话去查业务类型
     */
    public final void dispatchNewMessages(ArrayList<AIMMessage> messageList) {
        //首先检查入参
        if (null == messageList || messageList.isEmpty()) {
            return;
        }

        //过滤消息列表
        ArrayList<AIMMessage> filteredMessages = new ArrayList<AIMMessage>();
        for (AIMMessage message : messageList) {
            // Ignored messages leave only the global path; per-conversation listeners already
            // received them in dispatchByCid.
            if (MessageUtils.isIgnored(message)) {
                continue;
            }

            filteredMessages.add(message);
        }

        dispatchWithBizType(1, filteredMessages);
    }

    /**
     * 分发消息做业务类型匹配再通知
     */
    public final void dispatchWithBizType(int event, ArrayList<AIMMessage> messages) {
        if (null == messages || messages.isEmpty()) {
            return;
        }

        List<IMMessage> messageListWithBizType = null;
        List<AIMMessage> messageListWithoutBizType = null;
        Set<String> cidsWithoutBizType = null;
        ConversionContext mapContext = new ConversionContext();
        // 查询会话信息
        for (AIMMessage aimMsg : messages) {
            // On a cache hit the message is delivered synchronously with the cached business type.
            ConversationItem conv =
                    AppContainer.getInstance().getConversation(aimMsg.cid);
            if (null != conv) {
                if (null == messageListWithBizType) {
                    messageListWithBizType = new ArrayList<IMMessage>();
                }
                IMMessage msg = new IMMessage(aimMsg);
                msg.setBizType(conv.getBizType());
                messageListWithBizType.add(msg);

                String messageId = msg.getMessageId();
                mapContext.add(messageId);
            } else {
                //会话没有在缓存里，bizType异步查
                if (null == messageListWithoutBizType) {
                    messageListWithoutBizType = new ArrayList<AIMMessage>();
                }
                messageListWithoutBizType.add(aimMsg);

                if (null == cidsWithoutBizType) {
                    cidsWithoutBizType = new HashSet<String>();
                }
                // A set, so several messages from one uncached conversation lead to a single
                // lookup for it.
                cidsWithoutBizType.add(aimMsg.cid);
            }
        }
        // 通知已存在业务类型的消息
        notifyGlobalListeners(event, messageListWithBizType);

        // 获取complete会话信息
        fetchBizTypes(event, messageListWithoutBizType, cidsWithoutBizType);
    }

    /**
     * 不在缓存里的会话，查会话信息再通知消息
     */
    public final void fetchBizTypes(final int event,
            final List<AIMMessage> messageListWithoutBizType, Set<String> cids) {
        if (null == messageListWithoutBizType || messageListWithoutBizType.isEmpty()) {
            return;
        }

        if (null == cids || cids.isEmpty()) {
            return;
        }
        // If the conversation service is null, the uncached messages are never delivered.
        AIMConvService aimConvService = AppContainer.getInstance().getAimServices().convService;
        if (null != aimConvService) {
            aimConvService.GetConversations(
                    new ArrayList<String>(cids), new AIMConvGetConvListener() {
                        @Override
                        public void OnSuccess(ArrayList<AIMConversation> arrayList) {

                            List<IMMessage> tempMessageList = new ArrayList<IMMessage>();
                            ConversionContext mapContext = new ConversionContext();
                            // Matches each waiting message to the returned conversations by cid. A
                            // message whose conversation is missing from the result is dropped,
                            // and output follows message order, not result order.
                            for (AIMMessage aimMsg : messageListWithoutBizType) {
                                for (AIMConversation aimConv : arrayList) {
                                    if (aimMsg.cid.equals(aimConv.cid)) {
                                        IMMessage msg = new IMMessage(aimMsg);
                                        msg.setBizType(aimConv.getBizType());
                                        tempMessageList.add(msg);

                                        String messageId = msg.getMessageId();
                                        mapContext.add(messageId);
                                    }
                                }

                            }
                            notifyGlobalListeners(event, tempMessageList);
                        }

                        @Override
                        public void OnFailure(AIMError aimError) {
                            // On failure the waiting messages are only logged, never delivered.
                            AppLogger
                                    .error("AIMMsgEventDispatcher",
                                            "handleWithoutBizTypeMessageList fail: "
                                                    + aimError.toString());
                        }
                    }
            );
        }
    }

    // event: 1 收到消息, 11 撤回消息
    public final void notifyGlobalListeners(int event, List<IMMessage> messageListWithBizType) {
        // Event codes other than 1 and 11 reach no listener.
        if (null == globalListeners || null == messageListWithBizType ||
                messageListWithBizType.isEmpty()) {
            return;
        }

        for (GlobalMessageListener globalListener : globalListeners) {
            if (null != globalListener) {
                switch (event) {
                    case 1:
                        globalListener.onMessagesReceived(messageListWithBizType);
                        break;
                    case 11:
                        globalListener.onMessagesRecalled(messageListWithBizType);
                        break;
                }
            }
        }
    }

}

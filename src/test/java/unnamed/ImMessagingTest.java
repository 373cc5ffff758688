/*
 * Checks the IM event plumbing. AIMMessageDispatcher fans SDK message events out to
 * per-conversation and global listeners, and AppContainer moves SDK listener registrations when
 * login happens again. ConversationEventDispatcher keeps a sorted ConversationCache, and IMMessage
 * turns into JSON. The SDK service objects here only collect the listeners they are given, so each
 * test fires SDK callbacks by hand through those lists. recorder builds proxies of the app's
 * listener interfaces that log every call into calls, and each test compares that log with the
 * exact expected sequence.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMGroupService;
import com.alibaba.android.ark.AIMMediaService;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgContent;
import com.alibaba.android.ark.AIMMsgRecallFeature;
import com.alibaba.android.ark.AIMMsgRecallType;
import com.alibaba.android.ark.AIMMsgService;
import com.alibaba.android.ark.AIMMsgStatus;
import com.alibaba.android.ark.AIMNewMessage;
import com.alibaba.android.ark.AIMUserId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImMessagingTest {

    /**
     * Filled by the recorder proxies in order of delivery; each test gets a new list because JUnit
     * makes a new instance for each test.
     */
    private final List<String> calls = new ArrayList<>();

    /** A listener of the given type that records "method:ids" for each call with a list. */
    @SuppressWarnings("unchecked")
    private <L> L recorder(Class<L> type) {
        // equals is answered by identity and hashCode by the identity hash, so proxies act as
        // distinct entries when listeners are added and removed. Any other method is assumed to
        // take a List of IMMessage or ConversationItem first. Messages are logged as
        // messageId/bizType and conversations as cid, joined by spaces, for example
        // "onMessagesReceived:l1/order l3/order".
        return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            StringBuilder sb = new StringBuilder(m.getName()).append(':');
            for (Object item : (List<?>) args[0]) {
                sb.append(item instanceof IMMessage ? ((IMMessage) item).messageId + "/" + ((IMMessage) item).bizType
                        : ((ConversationItem) item).cid).append(' ');
            }
            calls.add(sb.toString().trim());
            return null;
        });
    }

    private static AIMConversation conversation(String cid, String bizType, long modifyTime) {
        AIMConversation c = new AIMConversation();
        c.cid = cid;
        c.bizType = bizType;
        c.modifyTime = modifyTime;
        return c;
    }

    /**
     * The sender u1 is also the first receiver, which lets the JSON test check that receiverUid
     * skips the sender and gives u2.
     */
    private static AIMMessage message(String cid, String localid, String mid) {
        AIMMessage m = new AIMMessage();
        m.cid = cid;
        m.localid = localid;
        m.mid = mid;
        m.status = AIMMsgStatus.SEND_SUCCESS;
        m.content = new AIMMsgContent(1, "hi " + localid);
        m.sender = new AIMUserId("u1");
        m.receivers = new ArrayList<>(Arrays.asList(new AIMUserId("u1"), new AIMUserId("u2")));
        return m;
    }

    @Test
    public void messageEventsFanOutPerConversationAndGloballyWithBizType() {
        AIMMessageDispatcher dispatcher = AIMMessageDispatcher.getInstance();
        // The dispatcher is a singleton, so this clears listeners a previous test may have left on
        // it.
        dispatcher.clearAll();
        AIMMsgService msgService = new AIMMsgService();
        AIMConvService convService = new AIMConvService();
        AppContainer.getInstance().onLogin(msgService, convService, new AIMGroupService(), new AIMMediaService());
        // onLogin registered the first list listener, so adding c1 here tells the app its bizType
        // "order". c2 is only put into the service's map, which only GetConversations reads, so
        // the "chat" bizType later logged for l2 must come through that query.
        convService.listListeners.get(0).OnAddedConversations(new ArrayList<>(List.of(conversation("c1", "order", 1))));
        convService.conversations.put("c2", conversation("c2", "chat", 2));

        dispatcher.addListener("c1", recorder(ConversationMessageListener.class));
        GlobalMessageListener global = recorder(GlobalMessageListener.class);
        dispatcher.addGlobalListener(global);
        // One per-conversation listener and one global listener still give a single SDK message
        // listener.
        assertEquals(1, msgService.msgListeners.size());
        msgService.msgListeners.get(0).OnAddedMessages(new ArrayList<>(List.of(new AIMNewMessage(message("c1", "l1", "m1")),
                new AIMNewMessage(message("c2", "l2", "m2")), new AIMNewMessage(message("c1", "l3", "m3")))));
        msgService.changeListeners.get(0).OnMsgRecalled(new ArrayList<>(List.of(message("c2", "l2", "m2"))));

        // The conversation listener gets c1's two messages in one batch with a null bizType. The
        // global listener gets one batch per conversation, c1 then c2, each tagged with its
        // bizType. The recall of l2 in c2 reaches only the global listener. messageId is logged as
        // the local id, and getLocalIds maps it to the server id m2.
        assertEquals(List.of("onMessagesAdded:l1/null l3/null", "onMessagesReceived:l1/order l3/order",
                "onMessagesReceived:l2/chat", "onMessagesRecalled:l2/chat"), calls);
        assertEquals("m2", dispatcher.getLocalIds().get("l2"));
        dispatcher.removeListener("c1");
        dispatcher.removeGlobalListener(global);
        // Removing the last listeners is expected to unregister the SDK listener as well.
        assertTrue(msgService.msgListeners.isEmpty());
    }

    @Test
    public void listenersMoveToTheNewServicesOnASecondLogin() {
        AIMMessageDispatcher dispatcher = AIMMessageDispatcher.getInstance();
        dispatcher.clearAll();
        AIMMsgService oldMsg = new AIMMsgService();
        AIMGroupService oldGroup = new AIMGroupService();
        AppContainer.getInstance().onLogin(oldMsg, new AIMConvService(), oldGroup, new AIMMediaService());
        dispatcher.addListener("c1", recorder(ConversationMessageListener.class));
        AIMMsgService newMsg = new AIMMsgService();
        AIMGroupService newGroup = new AIMGroupService();
        AppContainer.getInstance().onLogin(newMsg, new AIMConvService(), newGroup, new AIMMediaService());

        newMsg.msgListeners.get(0).OnAddedMessages(new ArrayList<>(List.of(new AIMNewMessage(message("c1", "l1", "m1")))));
        assertEquals(List.of("onMessagesAdded:l1/null"), calls);
        // The old services must be left with no listeners of any kind.
        assertTrue(oldMsg.msgListeners.isEmpty() && oldMsg.changeListeners.isEmpty());
        assertTrue(oldGroup.groupListeners.isEmpty() && oldGroup.memberListeners.isEmpty());
        // Sizes can't be negative, so a product of 1 means each of the three lists holds exactly
        // one listener.
        assertEquals(1, newMsg.changeListeners.size() * newGroup.groupListeners.size() * newGroup.memberListeners.size());
        // Leaves the singleton empty for other tests.
        dispatcher.clearAll();
    }

    @Test
    public void conversationEventsUpdateTheSortedCacheBeforeListeners() {
        // The cache and the dispatcher are built directly here, without AppContainer.
        ConversationCache cache = new ConversationCache();
        ConversationEventDispatcher events = new ConversationEventDispatcher(cache);
        AIMConvService convService = new AIMConvService();
        events.registerConvListeners(convService);
        events.addConversationListener(recorder(ConversationListener.class));

        convService.listListeners.get(0).OnAddedConversations(
                new ArrayList<>(List.of(conversation("a", "x", 1), conversation("b", "x", 2))));
        AIMConversation pinned = conversation("a", "x", 3);
        pinned.topRank = 5;
        // a comes back with topRank 5 and is reported as a top change. c was never added, and the
        // expected log reports it as added instead.
        convService.changeListeners.get(0).OnConvTopChanged(new ArrayList<>(List.of(pinned, conversation("c", "x", 0))));
        // Only b is known, so the removal is reported for b alone and "unknown" is dropped.
        convService.listListeners.get(0).OnRemovedConversations(new ArrayList<>(List.of("b", "unknown")));

        assertEquals(List.of("onConversationsAdded:a b", "onTopChanged:a", "onConversationsAdded:c",
                "onConversationsRemoved:b"), calls);
        assertEquals(5, cache.getConversation("a").topRank);
        // a and c remain, and a sorts first because it holds topRank 5 against c's 0.
        assertEquals("a", cache.getAll().get(0).cid);
        assertEquals(2, cache.getAll().size());
    }

    @Test
    public void messageBecomesJsonWithTheReceiverThatIsNotTheSender() throws Exception {
        AIMMessage m = message("c1", "l1", "m1");
        m.recallFeature = new AIMMsgRecallFeature();
        m.recallFeature.operatorType = AIMMsgRecallType.RECALL_BY_SENDER;
        m.recallFeature.code = "r";
        // RECALL_BY_SENDER carries the value 0 in its enum, which is the expected recallType;
        // SEND_SUCCESS is expected to appear as status 1.
        JSONObject json = new IMMessage(m).toJSONObject();

        assertEquals("u2", json.getString("receiverUid"));
        assertEquals("m1", json.getString("serverMessageId"));
        assertEquals(1, json.getInt("status"));
        assertEquals("hi l1", json.getJSONObject("content").getString("text"));
        assertEquals(0, json.getJSONObject("recallFeature").getInt("recallType"));
        assertEquals("r", json.getJSONObject("recallFeature").getString("code"));
    }
}

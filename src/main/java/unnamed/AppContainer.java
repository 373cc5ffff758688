package unnamed;

import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMGroupService;
import com.alibaba.android.ark.AIMMediaService;
import com.alibaba.android.ark.AIMMsgService;

/**
 * Holds the IM engine's services for the app, with the conversation cache and the media config
 * that the IM layer reads.
 */
public class AppContainer {

    public static final AppContainer instance = new AppContainer();

    public final AimServices aimServices = new AimServices();
    public final ConversationCache conversationCache = new ConversationCache();
    public final ConversationEventDispatcher conversationEvents = new ConversationEventDispatcher(conversationCache);
    public final MediaConfig mediaConfig = new MediaConfig();

    public static class AimServices {
        public AIMMsgService msgService;
        public AIMConvService convService;
        public AIMGroupService groupService;
    }

    public static AppContainer getInstance() {
        return instance;
    }

    /**
     * Called once the IM engine has logged in: keeps its services, joins the conversation cache to
     * them and attaches the message dispatcher if it has listeners waiting; on a new login both
     * leave the previous services first.
     */
    public synchronized void onLogin(AIMMsgService msgService, AIMConvService convService,
                                     AIMGroupService groupService, AIMMediaService mediaService) {
        conversationEvents.unregisterConvListeners(aimServices.convService);
        if (null != aimServices.groupService) {
            conversationEvents.unregisterGroupChangeListener(aimServices.groupService);
            conversationEvents.unregisterGroupMemberChangeListener2(aimServices.groupService);
        }
        AIMMsgService oldMsgService = aimServices.msgService;
        aimServices.msgService = msgService;
        aimServices.convService = convService;
        aimServices.groupService = groupService;
        mediaConfig.mediaService = mediaService;
        conversationEvents.registerConvListeners(convService);
        conversationEvents.registerGroupChangeListener(groupService);
        conversationEvents.registerGroupMemberChangeListener2(groupService);
        AIMMessageDispatcher.getInstance().refresh(oldMsgService);
    }

    public AimServices getAimServices() {
        return aimServices;
    }

    public ConversationItem getConversation(String cid) {
        return conversationCache.getConversation(cid);
    }

    public MediaConfig getMediaConfig() {
        return mediaConfig;
    }
}

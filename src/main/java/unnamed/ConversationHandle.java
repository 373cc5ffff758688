/*
 * Interface for a conversation session: its identity, snapshot, listener and sink wiring, its
 * options, and a start/close lifecycle with an activity check.
 */
package unnamed;

/**
 * 会话
 */
public interface ConversationHandle {

    String getId();

    ConversationCallback getSnapshot();

    void setListener(ConversationCallback listener);

    ConversationOptions getOptions();
    
    void setSink(ConversationSink sink);

    void start();

    boolean isActive();
    
    void close();
}

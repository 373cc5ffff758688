/*
 * Conversation handle that can also be written to, with getOptions narrowed to ChannelOptions.
 */
package unnamed;

public interface Channel extends ConversationHandle, WritableChannel {
	@Override
	ChannelOptions getOptions();
}

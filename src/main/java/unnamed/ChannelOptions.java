/*
 * A ConversationOptions subtype that adds no members of its own.
 */
package unnamed;

public class ChannelOptions extends ConversationOptions {
}

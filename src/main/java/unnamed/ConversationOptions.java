/*
 * Base options class; neither it nor its ChannelOptions subtype adds members.
 */
package unnamed;

public class ConversationOptions {
}

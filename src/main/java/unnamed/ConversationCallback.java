/*
 * Marker interface for conversation callbacks; it declares no methods.
 */
package unnamed;

public interface ConversationCallback {
}

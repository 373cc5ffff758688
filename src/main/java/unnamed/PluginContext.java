/*
 * Gives callers a single accessor for the PluginManager tied to this context.
 */
package unnamed;

public interface PluginContext {
    PluginManager getPluginManager();
}

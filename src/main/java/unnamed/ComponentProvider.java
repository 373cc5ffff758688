/*
 * Lets PluginUtils get a PluginComponent from any plugin definition implementing it.
 */
package unnamed;

public interface ComponentProvider {

    abstract PluginComponent getComponent();
}

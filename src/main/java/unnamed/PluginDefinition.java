/*
 * Declares an empty interface; implementers need provide no methods.
 */
package unnamed;

public interface PluginDefinition {
}

/*
 * Exposes a primary definition, every definition as an ArrayList, and an activity class.
 */
package unnamed;

import java.util.ArrayList;

public interface PluginManager {
    PluginDefinition getPrimaryDefinition();

    ArrayList<PluginDefinition> getDefinitions();

    Class<?> getActivityClass();
}

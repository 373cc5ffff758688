// Stand-in for the plug-in host's runtime: keeps the plug-in context the host hands in; Host is a plain context and manager over given definitions.
package unnamed;

import java.util.ArrayList;

public class PluginRuntime {
    private static PluginContext context;

    public static PluginContext getContext() {
        return context;
    }

    public static void setContext(PluginContext pluginContext) {
        context = pluginContext;
    }

    public static class Host implements PluginContext, PluginManager {
        public final ArrayList<PluginDefinition> definitions = new ArrayList<>();
        public Class<?> activityClass;

        @Override
        public PluginManager getPluginManager() {
            return this;
        }

        @Override
        public PluginDefinition getPrimaryDefinition() {
            return definitions.isEmpty() ? null : definitions.get(0);
        }

        @Override
        public ArrayList<PluginDefinition> getDefinitions() {
            return definitions;
        }

        @Override
        public Class<?> getActivityClass() {
            return activityClass;
        }
    }
}

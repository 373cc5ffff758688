/*
 * Static helpers that reach the plugin manager through PluginRuntime's current context and read
 * plugin definitions from it. Each returns null, or does nothing, when the context or manager is
 * missing, so callers must handle null. Components come only from definitions implementing
 * ComponentProvider, and configuration changes go only to components that are
 * ConfigurableComponent.
 */
package unnamed;

import android.content.res.Configuration;

import java.util.ArrayList;

public final class PluginUtils
{
    /**
     * 获取apk插件的主Component
     */
    public static PluginComponent getPrimaryComponent()
    {

        PluginContext msgcoreContext = PluginRuntime.getContext();

        if (null == msgcoreContext)
        {

            return null;
        }

        PluginDefinition primaryDefinition = null;

        try
        {

            PluginManager pluginManager = msgcoreContext.getPluginManager();

            if (null != pluginManager)
            {

                primaryDefinition = pluginManager.getPrimaryDefinition();
            }
        }
        catch (Exception e)
        {

        }

        // An exception during the manager lookup leaves the definition null, so the method returns
        // null instead of throwing.
        if (null != primaryDefinition && primaryDefinition instanceof ComponentProvider)
        {

            return ((ComponentProvider) primaryDefinition).getComponent();
        }

        return null;
    }

    /**
     * 获取所有插件定义
     */
    public static ArrayList<PluginDefinition> getComponents()
    {

        PluginContext msgcoreContext = PluginRuntime.getContext();

        if (null == msgcoreContext)
        {

            return null;
        }

        PluginManager pluginManager = msgcoreContext.getPluginManager();

        if (null != pluginManager)
        {

            // Unlike getPrimaryComponent, exceptions from the manager propagate here.
            return pluginManager.getDefinitions();
        }

        return null;
    }

    /**
     * 获取指定位置插件的Component
     */
    public static PluginComponent getComponentAt(int index)
    {

        PluginContext msgcoreContext = PluginRuntime.getContext();

        if (null == msgcoreContext)
        {

            return null;
        }

        PluginManager pluginManager = msgcoreContext.getPluginManager();
        ArrayList<PluginDefinition> AppPluginDefinitions = null;

        if (null != pluginManager)
        {

            AppPluginDefinitions = pluginManager.getDefinitions();
        }

        PluginDefinition definition = null;

        // Only the upper bound is checked; a negative index reaches ArrayList.get, which throws
        // IndexOutOfBoundsException.
        if (null != AppPluginDefinitions && index < AppPluginDefinitions.size())
        {

            definition = AppPluginDefinitions.get(index);
        }

        if (null != definition && definition instanceof ComponentProvider)
        {

            return ((ComponentProvider) definition).getComponent();
        }

        return null;
    }

    public static Class<?> getActivityClass()
    {
        PluginContext msgcoreContext = PluginRuntime.getContext();

        if (null == msgcoreContext)
        {

            return null;
        }

        try
        {

            PluginManager pluginManager = msgcoreContext.getPluginManager();

            if (null != pluginManager)
            {

                // Exceptions from the manager are swallowed and give null, like a missing context.
                return pluginManager.getActivityClass();
            }
        }
        catch (Exception e)
        {

        }

        return null;
    }

    /**
     * 把配置变更分发给所有插件的Component
     */
    public static void dispatchConfigurationChanged(Configuration newConfig)
    {

        PluginContext msgcoreContext = PluginRuntime.getContext();

        if (null == msgcoreContext)
        {

            return;
        }

        ArrayList<PluginDefinition> AppPluginDefinitions = null;

        PluginManager pluginManager = msgcoreContext.getPluginManager();

        if (null != pluginManager)
        {

            AppPluginDefinitions = pluginManager.getDefinitions();
        }

        if (null != AppPluginDefinitions)
        {

            // Visits definitions in list order, skipping any that aren't ComponentProvider or
            // whose component cannot take configuration changes.
            for (PluginDefinition definition : AppPluginDefinitions)
            {

                if (definition instanceof ComponentProvider)
                {

                    PluginComponent component = ((ComponentProvider) definition).getComponent();

                    if (null != component && component instanceof ConfigurableComponent)
                    {

                        ((ConfigurableComponent) component).onConfigurationChanged(newConfig);
                    }
                }
            }
        }
    }
}

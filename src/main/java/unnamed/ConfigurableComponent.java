/*
 * A plugin component that is told when the device configuration changes.
 */
package unnamed;

import android.content.res.Configuration;

public interface ConfigurableComponent extends PluginComponent {
    void onConfigurationChanged(Configuration newConfig);
}

package unnamed;

import android.content.SharedPreferences;

/**
 * Returns SharedPreferences for a name by creating a new PreferenceStore on every call.
 */
public class PreferencesProvider implements PreferenceService {

    @Override
    public SharedPreferences getPreferences(String name) {
        PreferenceStore prefs = new PreferenceStore(name);
        return prefs.getSharedPreferences();
    }
}

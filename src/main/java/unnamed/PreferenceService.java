/*
 * Maps a preferences name to an Android SharedPreferences instance chosen by the implementation.
 */
package unnamed;

import android.content.SharedPreferences;

public interface PreferenceService {
    SharedPreferences getPreferences(String name);
}

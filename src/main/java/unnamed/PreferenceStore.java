/*
 * Binds one fixed preferences-file name to SharedPreferences opened in private mode through the
 * application object that AMapAppGlobal holds.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * The app's private preferences file of one name.
 */
public class PreferenceStore {
    public final String name;

    public PreferenceStore(String name) {
        this.name = name;
    }

    /**
     * Looks the file up through the application on every call rather than keeping a reference.
     */
    public SharedPreferences getSharedPreferences() {
        return AMapAppGlobal.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}

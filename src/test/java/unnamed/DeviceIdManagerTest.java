/*
 * Checks where DeviceIdManager reads and keeps a device ID under Robolectric. With permissions
 * granted and a phone ID set, resolveDeviceId is expected to give null. An ID saved with
 * saveDeviceId is then expected in Settings.System and from readDeviceId. After the setting is
 * blanked, readDeviceId must still return that ID and write it back. A last step expects
 * readDeviceIdCached(app, true) to give an empty string once the all-zero ID has been saved with
 * the same flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.autonavi.amap.app.AMapAppGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdManagerTest {

    @Test
    public void savedIdIsReadFromSettingsAndRestoredFromPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        AMapAppGlobal.setApplication(app);
        // Granting both permissions and giving the telephony shadow an ID rules these out as the
        // reason resolveDeviceId returns null.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");

        // From SDK 29 on the IMEI is not readable, so nothing new is resolved.
        assertNull(DeviceIdManager.resolveDeviceId(app));

        DeviceIdManager.saveDeviceId(app, "490154203237518");
        assertEquals("490154203237518", Settings.System.getString(app.getContentResolver(), DeviceIdManager.DEVICE_ID_KEY));
        assertEquals("490154203237518", DeviceIdManager.readDeviceId(app));

        // With the setting emptied, the saved value can only come from another store, and the
        // check after it shows that readDeviceId copies it back into Settings.
        Settings.System.putString(app.getContentResolver(), DeviceIdManager.DEVICE_ID_KEY, "");
        assertEquals("490154203237518", DeviceIdManager.readDeviceId(app));
        assertEquals("490154203237518", Settings.System.getString(app.getContentResolver(), DeviceIdManager.DEVICE_ID_KEY));

        DeviceIdManager.saveDeviceIdTo(app, "000000000000000", true);
        assertEquals("", DeviceIdManager.readDeviceIdCached(app, true));
    }
}

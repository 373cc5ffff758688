/*
 * Launches every activity declared in the app's package info under Robolectric and checks that
 * each one shows a single content view. That view's tag must be derived from the activity's
 * package and class name. DDShareActivity is skipped, and the two counts pin down how many screens
 * are declared and how many are checked.
 */
package com.bridevia.com;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyPlaceholderScreenShowsItsLayout() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Fails as soon as an activity is added to or removed from the manifest. The final count
        // of 36 then proves exactly one entry was skipped.
        assertEquals(37, activities.length);
        int screens = 0;
        for (ActivityInfo info : activities) {
            if (info.name.endsWith("DDShareActivity")) {
                continue;
            }
            Activity activity = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(info.name)).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertEquals(1, content.getChildCount());
            // For com.bridevia.com.a0.A0Activity this gives package "a0" and simple name "a0", so
            // the expected tag is "blm_com_bridevia_com_a0_activity_a0". A deeper package keeps
            // its dots in the tag.
            String pkg = info.name.substring("com.bridevia.com.".length(), info.name.lastIndexOf('.'));
            String simple = info.name.substring(info.name.lastIndexOf('.') + 1).replace("Activity", "").toLowerCase();
            assertEquals("blm_com_bridevia_com_" + pkg + "_activity_" + simple, content.getChildAt(0).getTag());
            screens++;
        }
        assertEquals(36, screens);
    }
}

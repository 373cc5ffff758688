/*
 * Checks that NightModeImageHelper reads a day and a night drawable from layout attributes and
 * switches the ImageView between them. applyDayNightMode(true) must show the night drawable, and
 * false the day drawable.
 */
package com.amap.api.col.nightmode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amap.sctx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NightModeImageHelperTest {
    @Test
    public void imageFollowsDayAndNightModeFromItsLayoutAttributes() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the attribute set as if inflated from XML, with dayModeSrc and
        // nightModeSrc naming two drawable resources.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dayModeSrc, "@drawable/navi_start")
                .addAttribute(R.attr.nightModeSrc, "@drawable/navi_end")
                .build();
        ImageView image = new ImageView(app);
        // Style 0 means no default style, so only the attributes given here decide the two
        // drawables.
        NightModeImageHelper<ImageView> helper = new NightModeImageHelper<>(app, attrs, 0, image);
        helper.applyDayNightMode(true);
        // Compares the resource id the drawable was created from, which Robolectric's shadow
        // records, instead of the drawables themselves.
        assertEquals(com.bridevia.com.R.drawable.navi_end, shadowOf(image.getDrawable()).getCreatedFromResId());
        helper.applyDayNightMode(false);
        assertEquals(com.bridevia.com.R.drawable.navi_start, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}

/*
 * Exercises several pieces of app glue with Robolectric. These are a popup manager that stacks AJX
 * page views in one container and restores the previous page on close, a plugin runtime whose host
 * definitions may or may not provide components, a payload body that wraps data in a JSON
 * envelope, page key and result handlers, and a typed value map. The popup manager and plugin
 * runtime are static singletons, so each test calls init or setContext before use.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.valdevia.ajx3.views.AmapAjxView;
import com.valdevia.pages.photograph.CommonActionSheetPage;
import com.valdevia.pages.photograph.LaunchCameraAndGalleryPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppGlueTest {

    @Test
    public void closingAPopupShowsThePreviousPageAgainWithItsBackFlag() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        // init binds the singleton to this container, replacing whatever an earlier test left.
        PopWindowManager.init(container);
        PopWindowManager popups = PopWindowManager.getInstance();
        popups.openPage("A", "path://a.page.js", "{\"isHardwareBack\":true}");
        AmapAjxView a = (AmapAjxView) container.getChildAt(0);
        popups.openPage("B", "path://b.page.js", "{\"isHardwareBack\":false}");
        // Closing B removes its view and shows A again, so A's show count reaches 2: once when
        // opened and once when restored. The back flag returns to A's true value.
        popups.closePage("B");

        assertEquals(1, container.getChildCount());
        assertEquals("A", popups.getPageId());
        assertEquals(2, a.showCount);
        assertTrue(popups.getHardwareBack());
        assertEquals("path://a.page.js", a.path);
        // Passing null keeps no page, so every view is removed and A is destroyed.
        popups.keepOnly(null);
        assertEquals(0, container.getChildCount());
        assertTrue(a.destroyed);
    }

    @Test
    public void aPopupWithoutTheBackFlagDoesNotTakeThePreviousOne() {
        PopWindowManager.init(new FrameLayout(RuntimeEnvironment.getApplication()));
        PopWindowManager popups = PopWindowManager.getInstance();
        popups.openPage("A", "path://a.page.js", "{\"isHardwareBack\":true}");
        // The back flag reflects the top page only. Options without isHardwareBack read as false
        // even though A set it to true.
        popups.openPage("B", "path://b.page.js", "{}");

        assertFalse(popups.getHardwareBack());
    }

    @Test
    public void pluginComponentsAreFoundAndGetConfigurationChanges() {
        List<Configuration> seen = new ArrayList<>();
        ConfigurableComponent component = seen::add;
        PluginRuntime.Host host = new PluginRuntime.Host();
        // The first definition provides the component and the second provides none, so index 0
        // finds it and index 1 returns null.
        host.definitions.add(new ProvidingDefinition(component));
        host.definitions.add(new PluginDefinition() { });
        PluginRuntime.setContext(host);
        Configuration config = new Configuration();

        assertSame(component, PluginUtils.getPrimaryComponent());
        assertNull(PluginUtils.getComponentAt(1));
        // The configuration reaches the component through the lambda, which appends it to seen.
        PluginUtils.dispatchConfigurationChanged(config);
        assertEquals(List.of(config), seen);
    }

    private static class ProvidingDefinition implements PluginDefinition, ComponentProvider {
        final PluginComponent component;

        /**
         * Returns the same component it was built with, so assertSame can match it.
         */
        ProvidingDefinition(PluginComponent component) {
            this.component = component;
        }

        @Override
        public PluginComponent getComponent() {
            return component;
        }
    }

    @Test
    public void encryptedBodyWrapsTheTemplateAndTheData() throws Exception {
        // The template "v=%s" is formatted with "1" to give the pinfo value "v=1". The encoded
        // data is placed as the single element of the els array.
        EncryptedPayloadBody body = new EncryptedPayloadBody(RuntimeEnvironment.getApplication(), null, new KeyCipher(),
                "v=%s", "1");
        byte[] out = body.encode("{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"pinfo\":\"v=1\",\"els\":[{\"a\":1}]}", new String(out, StandardCharsets.UTF_8));
        // An empty input produces null rather than an envelope with empty data.
        assertNull(body.encode(new byte[0]));
    }

    @Test
    public void pagesGetTheirEventsAndValuesKeepTheirTypes() {
        CommonActionSheetPage sheet = new CommonActionSheetPage();
        ActionSheetKeyHandler sheetHandler = new ActionSheetKeyHandler(sheet);
        // The back key is consumed by the action-sheet handler, and onRelease is passed on to the
        // page.
        assertTrue(sheetHandler.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        sheetHandler.onRelease();
        assertTrue(sheet.released);
        LaunchCameraAndGalleryPage camera = new LaunchCameraAndGalleryPage();
        // The request code 3 reaches the page unchanged.
        new CameraGalleryPageHandler(camera).onActivityResult(3, -1, null);
        assertEquals(3, camera.requestCode);

        TypedValueMap values = new TypedValueMap();
        values.putObject("k", 3L);
        values.putInt("i", 4);
        // "k" holds a Long, so getInt does not convert it and returns the default 7 instead.
        assertEquals(7, values.getInt("k", 7));
        TypedValueMap copy = (TypedValueMap) values.clone();
        // Removing from the clone leaves the original's "i" in place, so the two maps do not share
        // entries.
        copy.remove("i");
        assertEquals(4, values.getInt("i"));
    }
}

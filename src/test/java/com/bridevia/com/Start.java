/*
 * Runs as a test so any activity can be brought up inside Robolectric with native graphics. The
 * activity class comes from a system property. The decor view tree is printed depth-first, then
 * laid out at a fixed 480×800 size, drawn into a bitmap and saved as a PNG.
 */
package com.bridevia.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start in its host: launches the activity named by -Dactivity, prints its view tree, writes a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Without -Dactivity the A0 screen is used. A name that is not an Activity subclass fails
        // at the cast or in buildActivity.
        String name = System.getProperty("activity", "com.bridevia.com.a0.A0Activity");
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup().get();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Measuring with EXACTLY specs and laying out at the same bounds is needed before draw.
        // Otherwise the views would keep zero sizes and the image would be blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the simple class name, for example A0Activity.png. The target
        // directory must already exist, or FileOutputStream throws.
        File out = new File("target", name.substring(name.lastIndexOf('.') + 1) + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getPath());
    }

    /**
     * Prints one line per view, indented by two spaces per level of depth. A tag is printed only
     * when set, and text only for TextView and its subclasses. Children are visited in index
     * order.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getTag() != null ? " tag=" + view.getTag() : "")
                + (view instanceof android.widget.TextView ? " text=" + ((android.widget.TextView) view).getText() : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

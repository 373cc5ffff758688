/*
 * Process-wide camera settings and state, held in mutable static fields that any caller may read
 * or change, with defaults such as a 1920x1280 size cap, quality 100, autofocus on and flash off.
 */
package unnamed;

public class CameraConfig {
    public static String imageDir = "/CameraDemo/Image/";

    public static boolean previewing = false;
    public static boolean recording = false;
    public static boolean saving = false;

    public static int maxWidth = 1920;
    public static int maxHeight = 1280;
    public static int quality = 100;
    public static CameraOptions.SizeOption sizeOption = null;
    public static boolean autoFocus = true;
    public static boolean flashOn = false;
    public static boolean soundEnabled = true;


    public static int cameraId;
    public static boolean mirrored = false;
    public static int orientation;
    public static int rotation = 0;
    public static float zoomScale = 0.0f;
    public static int displayMode = 0;


    public static String lastPath = "";
}

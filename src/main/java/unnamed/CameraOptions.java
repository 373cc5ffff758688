/*
 * Holders for camera options; SizeOption carries a width and a height.
 */
package unnamed;

public class CameraOptions {
    public static class SizeOption {
        public int width;
        public int height;
    }
}

/*
 * Camera control contract that reacts to size changes and accepts mode, flash, zoom, a title and
 * several on/off display states.
 */
package unnamed;

public interface CameraControl extends CameraComponent {

    void onSizeChanged(int w, int h);
    void setMode(int mode);
    void setFlash(boolean on);
    void setZoom(int zoom);
    void setTitle(String title);
    void setVisible(boolean visibled);
    void setEnabled(boolean enabled);
    void setSelected(boolean selected);
    void setLocked(boolean locked);
    void setMuted(boolean muted);
}

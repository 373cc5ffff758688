/*
 * Callback for Tier updates and image loading exceptions.
 */
package unnamed;

public interface Listener {
    void onUpdate(Tier tier);

    void onEvent(ImageLoadException ex);
}

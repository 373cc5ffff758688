/*
 * Marker interface for camera components; it declares no methods.
 */
package unnamed;

public interface CameraComponent {
}

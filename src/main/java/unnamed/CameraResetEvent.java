package unnamed;

/**
 * EventBus event: the camera screen should drop the taken picture and restart the preview.
 */
public class CameraResetEvent {
}

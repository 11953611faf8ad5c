package listeners;

/**
 * Told which item a list page picked: a frame's layer file path (relative to the frames' base
 * URL) or a background image's full URL.
 */
public interface FrameLoadListener {

    /**
     * Both default to doing nothing, so an activity overrides only the one its pages use.
     */
    default void onFrameLoad(String path) {
    }

    default void showPickedImage(String url) {
    }
}

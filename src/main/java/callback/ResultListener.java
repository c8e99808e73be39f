package callback;

/**
 * Answer of PlayerManager.setVideoLevel, on the main thread.
 */
public interface ResultListener {
    void onResult(Boolean success);
}

/*
 * Singleton TokenEventListener whose callback does nothing, so every event passed to it is
 * discarded.
 */
package app.token;

import app.velbetia.DetectionType;

import java.util.Set;

final class NoOpTokenListener implements TokenEventListener {
    private static NoOpTokenListener INSTANCE = new NoOpTokenListener();

    private NoOpTokenListener() {
    }

    public static NoOpTokenListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onTokenEvent(String publicId, TokenEvent operation, Set<DetectionType> detections) {
    }
}

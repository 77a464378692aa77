package app.token;

import app.velbetia.DetectionType;

import java.util.Set;

public interface TokenEventListener {
    void onTokenEvent(String publicId, TokenOperation operation, Set<DetectionType> detections);
}

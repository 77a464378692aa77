/*
 * Receives a token's public id, the TokenEvent that happened and the set of DetectionType values
 * reported with it.
 */
package app.token;

import app.velbetia.DetectionType;

import java.util.Set;

public interface TokenEventListener {
    void onTokenEvent(String publicId, TokenEvent operation, Set<DetectionType> detections);
}

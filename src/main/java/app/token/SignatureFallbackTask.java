/*
 * Fallback for the signature task: after storing the detection set, it signs the messages for the
 * application name with the secondary handle and returns the result without saving any manager
 * state.
 */
package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.DetectionType;
import app.velbetia.ThrowingFunction;

import java.util.Set;

final class SignatureFallbackTask implements ThrowingFunction<Set<DetectionType>, ProtectedChars> {
    private TokenManager manager;
    private ProtectedChars[] messages;
    private ProtectedChars applicationName;

    SignatureFallbackTask(TokenManager manager, ProtectedChars[] messages, ProtectedChars applicationName) {
        this.manager = manager;
        this.messages = messages;
        this.applicationName = applicationName;
    }

    @Override
    public final ProtectedChars apply(Set<DetectionType> detections) throws CryptoException {
        TokenManager.replaceDetections(detections);
        // The messages array is the one handed to the constructor, passed on as it is.
        return this.manager.secondaryHandle.generateWithData(this.messages, this.applicationName);
    }
}

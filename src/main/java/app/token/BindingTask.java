/*
 * Computes a challenge response for an application name on the primary handle, after storing the
 * detections the execution policy passes in, and then saves the manager's state.
 */
package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.DetectionType;
import app.velbetia.ThrowingFunction;

import java.util.Set;

final class BindingTask implements ThrowingFunction<Set<DetectionType>, ProtectedChars> {
    private TokenManager manager;
    private ProtectedChars challenge;
    private ProtectedChars applicationName;

    BindingTask(TokenManager manager, ProtectedChars challenge, ProtectedChars applicationName) {
        this.manager = manager;
        this.challenge = challenge;
        this.applicationName = applicationName;
    }

    @Override
    public final ProtectedChars apply(Set<DetectionType> detections) throws CryptoException {
        TokenManager.replaceDetections(detections);
        TokenManager manager = this.manager;
        ProtectedChars challenge = this.challenge;
        ProtectedChars applicationName = this.applicationName;
        ProtectedChars result = manager.primaryHandle.generateChallengeResponse(challenge, applicationName);
        // Saving comes after generation, so the state it writes includes any change that
        // generating made; if generation throws, nothing is saved.
        TokenManager.persist(manager);
        return result;
    }
}

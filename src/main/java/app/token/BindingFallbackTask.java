/*
 * Runs in place of the binding task when checks are flagged: it records the detections, then
 * computes the challenge response on the secondary handle and, unlike BindingTask, saves no
 * manager state afterwards.
 */
package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.DetectionType;
import app.velbetia.ThrowingFunction;

import java.util.Set;

final class BindingFallbackTask implements ThrowingFunction<Set<DetectionType>, ProtectedChars> {
    private TokenManager manager;
    private ProtectedChars challenge;
    private ProtectedChars applicationName;

    BindingFallbackTask(TokenManager manager, ProtectedChars challenge, ProtectedChars applicationName) {
        this.manager = manager;
        this.challenge = challenge;
        this.applicationName = applicationName;
    }

    @Override
    public final ProtectedChars apply(Set<DetectionType> detections) throws CryptoException {
        // Stores this run's detection set before the response is computed.
        TokenManager.replaceDetections(detections);
        return this.manager.secondaryHandle.generateChallengeResponse(this.challenge, this.applicationName);
    }
}

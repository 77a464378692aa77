/*
 * Signs a set of messages for an application name on the primary handle, storing the detections
 * passed in first and saving the manager state once the signature is made.
 */
package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.DetectionType;
import app.velbetia.ThrowingFunction;

import java.util.Set;

final class SignatureTask implements ThrowingFunction<Set<DetectionType>, ProtectedChars> {
    private TokenManager manager;
    private ProtectedChars[] messages;
    private ProtectedChars applicationName;

    SignatureTask(TokenManager manager, ProtectedChars[] messages, ProtectedChars applicationName) {
        this.manager = manager;
        this.messages = messages;
        this.applicationName = applicationName;
    }

    @Override
    public final ProtectedChars apply(Set<DetectionType> detections) throws CryptoException {
        TokenManager.replaceDetections(detections);
        TokenManager manager = this.manager;
        // The locals read each field once; the array is the caller's own, not a copy.
        ProtectedChars[] messages = this.messages;
        ProtectedChars applicationName = this.applicationName;
        ProtectedChars result = manager.primaryHandle.generateWithData(messages, applicationName);
        // Runs only when generateWithData returns normally, so a failed signature leaves saved
        // state untouched.
        TokenManager.persist(manager);
        return result;
    }
}

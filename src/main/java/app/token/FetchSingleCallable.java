package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.ThrowingFunction;

import java.util.Set;

final class FetchSingleCallable implements ThrowingFunction {
    private ProtectedChars value;
    private TokenManager manager;

    FetchSingleCallable(TokenManager manager, ProtectedChars value) {
        this.manager = manager;
        this.value = value;
    }

    @Override
    public final Object apply(Object touchPoints) throws CryptoException {
        TokenManager.notifyDetections((Set) touchPoints);
        TokenManager manager = this.manager;
        ProtectedChars value = this.value;
        ProtectedChars result = manager.primaryHandle.deriveDeviceCode(value);
        TokenManager.releaseSession(manager);
        return result;
    }
}

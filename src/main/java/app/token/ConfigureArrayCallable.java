package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.ThrowingFunction;

import java.util.Set;

final class ConfigureArrayCallable implements ThrowingFunction {
    private TokenManager manager;
    private ProtectedChars[] values;
    private ProtectedChars extra;

    ConfigureArrayCallable(TokenManager manager, ProtectedChars[] values, ProtectedChars extra) {
        this.manager = manager;
        this.values = values;
        this.extra = extra;
    }

    @Override
    public final Object apply(Object touchPoints) throws CryptoException {
        TokenManager.notifyDetections((Set) touchPoints);
        TokenManager manager = this.manager;
        ProtectedChars[] values = this.values;
        ProtectedChars extra = this.extra;
        ProtectedChars result = manager.primaryHandle.computeSignature(values, extra);
        TokenManager.releaseSession(manager);
        return result;
    }
}

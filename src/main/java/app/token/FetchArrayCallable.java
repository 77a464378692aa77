package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.ThrowingFunction;

import java.util.Set;

final class FetchArrayCallable implements ThrowingFunction {
    private TokenManager manager;
    private ProtectedChars[] values;
    private ProtectedChars extra;

    FetchArrayCallable(TokenManager manager, ProtectedChars[] values, ProtectedChars extra) {
        this.manager = manager;
        this.values = values;
        this.extra = extra;
    }

    @Override
    public final Object apply(Object touchPoints) throws CryptoException {
        TokenManager.notifyDetections((Set) touchPoints);
        return this.manager.secondaryHandle.computeSignature(this.values, this.extra);
    }
}

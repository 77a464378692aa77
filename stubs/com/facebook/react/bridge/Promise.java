// Stand-in for React Native's Promise: the host hands one to an asynchronous module method, which
// settles it once.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);
}

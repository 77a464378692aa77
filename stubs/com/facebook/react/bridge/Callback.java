// Stand-in for React Native's Callback: the host hands one to a module method, which invokes it
// once.
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}

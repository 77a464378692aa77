// Stand-in for React Native's NativeModule: a module the host reaches by its name.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();

    /** Called by the host when it shuts down. */
    void onCatalystInstanceDestroy();
}

// Stand-in for React Native's ReactContextBaseJavaModule: the base of a Java or Kotlin module that
// is made with the host's context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    @Override
    public void onCatalystInstanceDestroy() {
    }
}

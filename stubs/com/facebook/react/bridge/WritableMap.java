// Stand-in for React Native's WritableMap: a map a module builds for JavaScript.
package com.facebook.react.bridge;

public interface WritableMap {

    void putArray(String key, ReadableArray value);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putMap(String key, WritableMap value);

    void putNull(String key);

    void putString(String key, String value);
}

// Stand-in for React Native's WritableArray: an array a module builds for JavaScript.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushArray(ReadableArray array);

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushMap(WritableMap map);

    void pushNull();

    void pushString(String value);
}

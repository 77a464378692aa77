// Stand-in for React Native's Arguments: makes the arrays and maps a module hands to JavaScript.
package com.facebook.react.bridge;

import java.lang.reflect.Array;

public class Arguments {

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /** Copies a Java array of any element type, element by element. */
    public static WritableArray fromArray(Object array) {
        WritableNativeArray result = new WritableNativeArray();
        for (int i = 0; i < Array.getLength(array); i++) {
            result.values.add(Array.get(array, i));
        }
        return result;
    }
}

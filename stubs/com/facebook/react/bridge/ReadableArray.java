// Stand-in for React Native's ReadableArray: an array that crossed from JavaScript.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {

    /** The elements as plain Java values; every number comes back as a Double, as in JavaScript. */
    ArrayList<Object> toArrayList();
}

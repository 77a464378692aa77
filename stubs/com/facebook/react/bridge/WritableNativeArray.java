// Stand-in for React Native's WritableNativeArray: the array behind WritableArray, held in a list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {

    final List<Object> values = new ArrayList<>();

    @Override
    public void pushArray(ReadableArray array) {
        values.add(array);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushInt(int value) {
        values.add(value);
    }

    @Override
    public void pushMap(WritableMap map) {
        values.add(map);
    }

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            if (value instanceof Number) {
                list.add(((Number) value).doubleValue());
            } else if (value instanceof ReadableArray) {
                list.add(((ReadableArray) value).toArrayList());
            } else {
                // A pushed map is added as the WritableMap itself in this stub, while React
                // Native's toArrayList turns each map into a HashMap.
                list.add(value);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

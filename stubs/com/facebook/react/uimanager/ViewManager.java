// Stand-in for React Native's ViewManager: only named as the element type of a package's view
// managers, of which this project has none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}

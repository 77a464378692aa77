// Stand-in for the image-resizer module of @bam.tech/react-native-image-resizer (npm source that
// needs all of React Native): made with the host's context and known to JavaScript by its name.
package com.reactnativeimageresizer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class ImageResizerModule extends ReactContextBaseJavaModule {

    public ImageResizerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ImageResizer";
    }
}

/*
 * React Native TurboReactPackage that exposes one native module, ImageResizer, creating an
 * ImageResizerModule on request and describing it through a module info provider.
 */
package imageresizer;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.reactnativeimageresizer.ImageResizerModule;

import java.util.HashMap;
import java.util.Map;

public class ImageResizerPackage extends TurboReactPackage {
  private static Map moduleInfos() {

    final Map moduleInfos = new HashMap();
    // The flags in order: it cannot override an existing module, needs no eager init, has
    // constants, is not a C++ module and is not a TurboModule.
    moduleInfos.put(
        "ImageResizer",
      new ReactModuleInfo(
        "ImageResizer",
        "ImageResizer",
        false,
        false,
        true,
        false,
        false
        ));
    return moduleInfos;
  }

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    if (name.equals("ImageResizer")) {
      return new ImageResizerModule(reactContext);
    }

    // Any other name gets null, so this package provides no module under it.
    return null;
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    // The method reference builds a fresh map on each getReactModuleInfos call.
    return ImageResizerPackage::moduleInfos;
  }

}

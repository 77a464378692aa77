// Stand-in for React Native's TurboReactPackage, the lazy package base: a module is made only when
// the host asks for it by name through getModule; the provider lists the names it can give.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TurboReactPackage implements ReactPackage {

    public abstract NativeModule getModule(String name, ReactApplicationContext reactContext);

    public abstract ReactModuleInfoProvider getReactModuleInfoProvider();

    /** An eager host gets every module that the provider lists, each made through getModule. */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        for (String name : getReactModuleInfoProvider().getReactModuleInfos().keySet()) {
            modules.add(getModule(name, reactContext));
        }
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

// Stand-in for React Native's ReactModuleInfoProvider: the module infos of a lazy package, by name.
package com.facebook.react.module.model;

import java.util.Map;

public interface ReactModuleInfoProvider {

    Map<String, ReactModuleInfo> getReactModuleInfos();
}

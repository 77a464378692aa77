// Stand-in for React Native's ReactModuleInfo: what a lazy package tells the host about a module
// before the module exists. Only the name is read here; the flags are taken as given.
package com.facebook.react.module.model;

public class ReactModuleInfo {

    private final String name;

    public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
            boolean needsEagerInit, boolean hasConstants, boolean isCxxModule,
            boolean isTurboModule) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}

package com.imagepicker;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.p0_2;

import java.util.HashMap;
import java.util.Map;

import moduleinfo.ModuleInfoProvider;

public class ImagePickerPackage extends p0_2 {
    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
         // Only "ImagePicker" creates a module; any other name returns null.
         if (name.equals("ImagePicker")) {
            return new ImagePickerModule(reactContext);
        } else {
            return null;
        }
    }

    @Override
    public ModuleInfoProvider getReactModuleInfoProvider() {
        return () -> {
            final Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
            // The map key and module name must match the name checked in getModule.
            moduleInfos.put(
                "ImagePicker",
                new ReactModuleInfo(
                    "ImagePicker",
                    "ImagePicker",
                    false,  // canOverrideExistingModule
                    false,  // needsEagerInit
                    true,   // hasConstants
                    false,  // isCxxModule
                    false   // isTurboModule
                )
            );
            return moduleInfos;
        };
    }
}

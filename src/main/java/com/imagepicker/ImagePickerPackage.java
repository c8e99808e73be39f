/*
 * Registers the ImagePicker native module with React Native: getModule builds it on request, and
 * the info provider describes it as a non-turbo module that has constants.
 */
package com.imagepicker;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.TurboReactPackage;

import java.util.HashMap;
import java.util.Map;

public class ImagePickerPackage extends TurboReactPackage {
    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
         // This name must match the key and names in the info map below; any other name yields
         // null.
         if (name.equals("ImagePicker")) {
            return new ImagePickerModule(reactContext);
        } else {
            return null;
        }
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Each call to the provider builds a fresh map holding this single entry.
        return () -> {
            final Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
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

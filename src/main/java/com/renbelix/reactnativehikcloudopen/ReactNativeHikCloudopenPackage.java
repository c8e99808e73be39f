/*
 * Registers this library's native parts with React Native: one module named
 * ReactNativeHikCloudopen and one view manager. React calls getModule with a name when it needs a
 * module. The info provider describes that same name so the lookup can match, and
 * createViewManagers supplies the surface view manager.
 */
package com.renbelix.reactnativehikcloudopen;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactNativeHikCloudopenPackage extends TurboReactPackage {
  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    // Any other name returns null, which means this package does not provide that module.
    if (name.equals("ReactNativeHikCloudopen")) {
      return new ReactNativeHikCloudopenModule(reactContext);
    } else {
      return null;
    }
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    // A new info map is built on each call. The module is not eagerly initialized and is
    // registered as a bridge module, not a TurboModule.
    return () -> {
      final Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
      moduleInfos.put(
              "ReactNativeHikCloudopen",
              new ReactModuleInfo(
                      "ReactNativeHikCloudopen",
                      "ReactNativeHikCloudopen",
                      false, // canOverrideExistingModule
                      false, // needsEagerInit
                      true, // hasConstants
                      false, // isCxxModule
                      false // isTurboModule
      ));
      return moduleInfos;
    };
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
      List list = new ArrayList();

      list.add(new ReactSurfaceViewManager(reactContext));

      return list;
  }
}

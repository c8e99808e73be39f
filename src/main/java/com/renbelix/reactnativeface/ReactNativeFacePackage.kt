/*
 * Lazy package for ReactNativeFaceModule. React Native reads the info provider to learn the
 * module's name and flags, then calls getModule with that name when JS first needs the module.
 */
package com.renbelix.reactnativeface

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class ReactNativeFacePackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    // Only the name declared in the info provider is served; any other name returns null.
    return if (name == ReactNativeFaceModule.NAME) {
      ReactNativeFaceModule(reactContext)
    } else {
      null
    }
  }

  /**
   * The map is built anew on each call and holds one entry. Its flags mark a non-Turbo, non-C++
   * module with constants that is created on demand and does not replace a module of the same
   * name.
   */
  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    return ReactModuleInfoProvider {
      val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
      moduleInfos[ReactNativeFaceModule.NAME] = ReactModuleInfo(
        ReactNativeFaceModule.NAME,
        ReactNativeFaceModule.NAME,
        false,  // canOverrideExistingModule
        false,  // needsEagerInit
        true,  // hasConstants
        false,  // isCxxModule
        false // isTurboModule
      )
      moduleInfos
    }
  }
}

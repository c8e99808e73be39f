/*
 * Lazy package for AliyunOSSModule. React Native reads the info provider to learn the module's
 * name and flags, then calls getModule with that name when JS first asks for it.
 */
package com.renbelix.reactnativeosssdk

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class AliyunOSSPackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    // Only the name declared in the info provider is served; any other name returns null.
    return if (name == AliyunOSSModule.NAME) {
      AliyunOSSModule(reactContext)
    } else {
      null
    }
  }

  /**
   * The map is rebuilt on every call with one entry. Its flags describe a non-Turbo, non-C++
   * module with constants, created on demand, that does not override a module of the same name.
   */
  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    return ReactModuleInfoProvider {
      val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
      moduleInfos[AliyunOSSModule.NAME] = ReactModuleInfo(
        AliyunOSSModule.NAME,
        AliyunOSSModule.NAME,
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

/*
 * Registers the app's own bridge modules with React Native. Each React context gets a new
 * ExternalEventModule and a new InitialPropsModule, and no view managers.
 */
package com.miveza

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Serves the app's own modules: ExternalEventModule and InitialPropsModule.
 */
class MivezaPackage : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(ExternalEventModule(reactContext), InitialPropsModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}

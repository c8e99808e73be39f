package com.miveza

import android.app.Application

import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.imagepicker.ImagePickerPackage
import com.renbelix.reactnativeface.ReactNativeFacePackage
import com.renbelix.reactnativehikcloudopen.ReactNativeHikCloudopenPackage
import com.renbelix.reactnativeosssdk.AliyunOSSPackage
import com.zoontek.rnbootsplash.RNBootSplashPackage

/**
 * The React Native application; its host lists every package whose modules JS can reach.
 */
open class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    override fun getUseDeveloperSupport(): Boolean {
      return false
    }

    override fun getPackages(): List<ReactPackage> {
      return listOf(
        MainReactPackage(),
        RNBootSplashPackage(),
        MivezaPackage(),
        ImagePickerPackage(),
        ReactNativeHikCloudopenPackage(),
        ReactNativeFacePackage(),
        AliyunOSSPackage(),
      )
    }

    override fun getJSMainModuleName(): String {
      return "index"
    }
  }

  override fun onCreate() {
    super.onCreate()
    // React Native's native libraries are loaded before any of its classes run.
    SoLoader.init(this, false)
  }
}

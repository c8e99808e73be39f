/*
 * Bridges a face-verification SDK to React Native through the `ZIMFacade` API. The SDK is
 * installed once when the module is built. `getMetaInfos` returns the environment string the SDK
 * collects from the device. `verifyWith` creates a facade on the current activity, optionally
 * applies UI settings, and settles the JS promise from the SDK's verification response.
 */
package com.renbelix.reactnativeface

import android.text.TextUtils
import android.util.Log
import com.alipay.face.api.ZIMFacade
import com.alipay.face.api.ZIMFacadeBuilder
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class ReactNativeFaceModule(context: ReactApplicationContext) :
  ReactNativeFaceSpec(context) {

  init {
    // Runs once per module instance, before either bridge method can be called on it.
    ZIMFacade.install(reactApplicationContext)
  }

  @ReactMethod
  override fun getMetaInfos(promise: Promise) {
    val metaInfos: String? = ZIMFacade.getMetaInfos(reactApplicationContext)
    // `TextUtils.isEmpty` is true for both null and "", so either case rejects with an empty error
    // code.
    if (TextUtils.isEmpty(metaInfos)) {
      promise.reject("", "移动端环境信息失败", null)
      return
    }
    promise.resolve(metaInfos)
  }

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  override fun verifyWith(certifyId: String, extParams: ReadableMap, uiParams: String, promise: Promise) {
    val facade: ZIMFacade = ZIMFacadeBuilder.create(reactApplicationContext.currentActivity)
    Log.d("ReactNativeFaceModule", uiParams)
    // Only a non-empty `uiParams` string is passed to `setCustomUIConfig`; an empty string skips
    // the call.
    if (uiParams.length > 0) {
      facade.setCustomUIConfig(0, uiParams)
    }
    //实人认证
    facade.verify(certifyId, true) { response ->
      if (response != null && 1000 == response.code) {
        // Resolves only when a response arrived and its code is exactly 1000.
        promise.resolve("认证成功")
      } else {
        // A null response makes `response?.code` null, and `toString()` on it yields the literal
        // code "null".
        promise.reject(response?.code.toString(), "认证失败", null)
      }
      true
    }

  }

  companion object {
    const val NAME = "ReactNativeFace"
  }

}

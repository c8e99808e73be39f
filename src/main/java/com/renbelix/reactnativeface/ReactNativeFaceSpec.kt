/*
 * Declares the two bridge methods the face module must implement, on top of
 * `ReactContextBaseJavaModule`, which supplies `reactApplicationContext` to subclasses.
 */
package com.renbelix.reactnativeface

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap

abstract class ReactNativeFaceSpec internal constructor(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  abstract fun getMetaInfos(promise: Promise)

  abstract fun verifyWith(certifyId: String, extParams: ReadableMap, uiParams: String, promise: Promise)
}

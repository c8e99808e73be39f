/*
 * Answers JavaScript queries for launch-time values by method name. Only luban_run_status is
 * recognised, and any other name rejects the promise. It reads the success flag that
 * ExternalEventModule stores and treats that flag as one-shot.
 */
package com.miveza

import android.content.Context
import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class InitialPropsModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String {
    return "InitialPropsModule"
  }

  @ReactMethod
  fun getPropsWithMethod(methodName: String, promise: Promise) {
    Log.d("InitialPropsModule", "Received methodName $methodName")
    // Get the appropriate props based on the method name
    if(methodName == "luban_run_status") {
      val preferenceName = "塔塔运营通_" + methodName
      Log.d("InitialPropsModule", "preferenceName = $preferenceName")
      val preferences = currentActivity?.getSharedPreferences(
        preferenceName,
        Context.MODE_PRIVATE
      )
      if (preferences != null) {
        Log.d("InitialPropsModule", "preferences = [$preferences]")
      }
      val editor = preferences?.edit()
      val result = preferences?.getString(methodName, "")
      Log.d("InitialPropsModule", "res = "+result)
      // A stored success resolves success and removes the key, so a second call resolves failed
      // until the flag is written again. A missing activity, file or key gives null or empty and
      // resolves failed.
      if(result == "success") {
        promise.resolve(result)
        editor?.remove(methodName)
        editor?.apply()
        Log.d("InitialPropsModule", "luban_run_status run successs...")
      } else {
        promise.resolve("failed")
        Log.d("InitialPropsModule", "luban_run_status run failed...")
      }
    } else {
      promise.reject("InitialPropsModule", "Unknown method name: $methodName")
    }
  }
}

/*
 * Abstract base that only hands the application context to ReactContextBaseJavaModule and adds no
 * members.
 */
package com.renbelix.reactnativehikcloudopen;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

abstract class ReactNativeHikCloudopenSpec extends ReactContextBaseJavaModule {
  ReactNativeHikCloudopenSpec(ReactApplicationContext context) {
    super(context);
  }
}

/*
 * Declares the bridge methods the storage module implements. `initSDK` is declared to throw
 * `ParseException`, so implementations may let a bad expiry string escape. The bucket-info, log
 * and preview-URL methods take no promise and give JS no result.
 */
package com.renbelix.reactnativeosssdk

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import java.text.ParseException

abstract class AliyunOSSSpec internal constructor(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  abstract fun multiply(a: Double, b: Double, promise: Promise)
  @Throws(ParseException::class)
  abstract fun initSDK(
    securityToken: String,
    accessKeyId: String,
    accessKeySecret: String,
    endpoint: String,
    expiration: String,
    promise: Promise
  )
  abstract fun enableLog()
  abstract fun asyncGetBucketInfo(bucketName: String)
  abstract fun asyncUploadFile(
    bucketName: String,
    fileName: String,
    filePath: String,
    contentType: String,
    promise: Promise
  )
  abstract fun buildPreviewUrl(bucketName: String, filePath: String)

}

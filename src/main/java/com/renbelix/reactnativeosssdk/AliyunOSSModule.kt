/*
 * Exposes an object-storage SDK to React Native. `initSDK` checks the STS token's expiry and then
 * builds the `OSSClient` stored in `client`. Upload, bucket-info and preview-URL methods all
 * dereference that client with `!!`, so `initSDK` must have resolved first. Uploads send
 * "uploadProgress" events to JS while running and settle their promise in `OSSPutObjectCallback`.
 * Bucket info and preview URLs are only logged.
 */
package com.renbelix.reactnativeosssdk

import android.app.Activity
import android.net.Uri
import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.HttpMethod
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.DateUtil
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest
import com.alibaba.sdk.android.oss.model.GetBucketInfoRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import files.FilePathResolver
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

class AliyunOSSModule(context: ReactApplicationContext) :
  AliyunOSSSpec(context) {

  var mContext: ReactContext? = null
  /**
   * Null until `initSDK` succeeds; calling any method that uses `client!!` before that throws
   * `NullPointerException`.
   */
  var client: OSSClient? = null
  /**
   * Adjusted by the RN event emitter's `addListener` and `removeListeners` calls as JS subscribes
   * and unsubscribes.
   */
  private var listenerCount = 0

  @ReactMethod
  fun addListener(eventName: String) {
    // Keep: Required for RN built in Event Emitter Calls.
    listenerCount += 1
  }

  @ReactMethod
  fun removeListeners(count: Int) {
    // Keep: Required for RN built in Event Emitter Calls.
    listenerCount -= count
  }

  /**
   * The result goes to `OSSGetBucketInfoCallback`, which only logs it; nothing is returned to JS.
   */
  @ReactMethod
  override fun asyncGetBucketInfo(bucketName: String) {
    // 创建GetBucketInfoRequest对象。
    val getBucketInfo = GetBucketInfoRequest(bucketName)
    // 异步获取bucket相关信息。
    client!!.asyncGetBucketInfo(getBucketInfo, OSSGetBucketInfoCallback())
  }

  @Throws(ParseException::class)
  @ReactMethod
  override fun initSDK(
    securityToken: String,
    accessKeyId: String,
    accessKeySecret: String,
    endpoint: String,
    expiration: String,
    promise: Promise,
  ){
    // TOKEN 到期时间
    val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    // The pattern has no zone field, so the expiry string is read as UTC; `parse(String)` ignores
    // trailing text such as a "Z" suffix.
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    // A string that doesn't match the pattern throws `ParseException` out of the method before the
    // promise is touched.
    val date = sdf.parse(expiration)
    // Milliseconds to whole seconds, to compare with the current time below.
    val unixTimestamp = date.time / 1000
    // Rejects when fewer than 300 s remain. With expiry at T, a current time of T-200 gives T-200
    // > T-300 and rejects, while T-400 passes.
    if (DateUtil.getFixedSkewedTimeMillis() / 1000 > unixTimestamp - 300) { // 5 minitues
      promise.reject("Token 已过期")
      return
    }

    val credentialProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
    // Each call with a valid token replaces the client, so later calls use the latest credentials.
    client = OSSClient(reactApplicationContext.applicationContext, endpoint, credentialProvider)
    // Resolves with null; the new client is already stored when JS sees success.
    promise.resolve(null)
  }

  @ReactMethod
  override fun asyncUploadFile(bucketName: String, fileName: String, filePath: String, contentType: String, promise: Promise) {
    Log.d("ALIYUNOSSS", "文件地址：" + filePath)

    // 文件 uri
    val uri = Uri.parse(filePath)
    val currentActivity: Activity? = reactApplicationContext.currentActivity
    // 获取文件路径，出错时再试一次
    val path: String? = try {
      // With no current activity, `let` returns null and `toString()` turns it into the string
      // "null", so `path` is never null here.
      currentActivity?.let { FilePathResolver.getPath(it, uri) }.toString()
    } catch (e: Exception) {
      // The same lookup is tried once more; a second exception propagates out of the method.
      currentActivity?.let { FilePathResolver.getPath(it, uri) }.toString()
    }

    // Uploads from the resolved local path to `fileName` in the given bucket.
    val put = PutObjectRequest(bucketName, fileName, path)
    // 文件元信息的设置是可选的
    val metadata = ObjectMetadata()
    // 设置Header
    metadata.addUserMetadata("Accept-Encoding", "")
    metadata.contentType = contentType
    put.metadata = metadata

    put.progressCallback =
      OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
        Log.d("PutObject", "currentSize: $currentSize totalSize: $totalSize")
        // `WritableMap` has no long setter, so the byte counts are sent to JS as strings.
        val currentSizeStr = currentSize.toString()
        val totalSizeStr = totalSize.toString()

        val data = Arguments.createMap().also {
          it.putString("currentSize", currentSizeStr)
          it.putString("totalSize", totalSizeStr)
        }

        // Emitted on every progress callback; JS listens for the "uploadProgress" event name.
        val eventEmitter =
          reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        eventEmitter.emit("uploadProgress", data)


        if (currentSizeStr == totalSizeStr) {
          val payload = Arguments.createMap()
        }
      }

    // 异步上传
    client!!.asyncPutObject(put, OSSPutObjectCallback(bucketName, fileName, promise))
    // Logged as soon as the upload is queued; completion is reported only through
    // `OSSPutObjectCallback`.
    Log.d(NAME, "OSS uploadObjectAsync ok!")

  }

  @ReactMethod
  override fun buildPreviewUrl(bucketName: String, filePath: String) {
    // The signed URL is valid for 1800 s but is only logged, not returned to JS. Only
    // `ClientException` is caught here.
    try {
      // 构造请求
      val request = GeneratePresignedUrlRequest(bucketName, filePath)
      // 设置URL过期时间为30分钟。
      request.expiration = 30 * 60
      // 设置以GET请求方式获取URL。
      request.method = HttpMethod.GET
      // 生成签名URL。
      val url = client!!.presignConstrainedObjectURL(request)
      Log.d("image url", url)
    } catch (e: ClientException) {
      // 捕获客户端异常。
      e.printStackTrace()
    }
  }

  @ReactMethod
  override fun enableLog() {
    // Turns on the SDK's own logging, independent of the `client` instance.
    OSSLog.enableLog()
  }

  @ReactMethod
  override fun multiply(a: Double, b: Double, promise: Promise) {
    // Returns the product to JS, for example 2.0 and 3.5 resolve to 7.0.
    promise.resolve(a * b)
  }

  override fun getName(): String {
    return AliyunOSSModule.NAME
  }

  companion object {
    const val NAME = "AliyunOSS"
  }
}

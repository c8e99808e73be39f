package com.renbelix.reactnativeosssdk

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import oss.OSSExceptionHandler

/**
 * Completes one upload. It carries the bucket and file name from the request, so success can
 * resolve the JS promise with both. If `promise` is null, a success settles nothing.
 */
class OSSPutObjectCallback(private val bucket: String, private val fileName: String, private val promise: Promise?) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
  override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
    Log.d("PutObject", "UploadSuccess")
    // The ETag and request id come from the server result and are logged but not sent to JS.
    Log.d("ETag", result.eTag)
    Log.d("RequestId", result.requestId)

    // The resolved map echoes the constructor's bucket and file name, not values read from
    // `result`.
    val data = Arguments.createMap().also {
      it.putString("bucket", this.bucket)
      it.putString("fileName", this.fileName)
    }
    promise?.resolve(data)


  }

  /**
   * Failure handling is left to `OSSExceptionHandler`, which receives both exceptions and the same
   * promise.
   */
  override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
    // 请求异常。
    OSSExceptionHandler.handleFailure(clientException, serviceException, promise)
  }

}

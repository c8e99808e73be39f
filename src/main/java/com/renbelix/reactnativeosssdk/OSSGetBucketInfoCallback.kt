package com.renbelix.reactnativeosssdk

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.GetBucketInfoRequest
import com.alibaba.sdk.android.oss.model.GetBucketInfoResult

/**
 * Receives the outcome of a bucket-info request and only logs it. Success logs the HTTP status
 * code. Failure prints any client exception's stack trace and logs the service error's code,
 * request id, host id and raw message; nothing reaches JS.
 */
class OSSGetBucketInfoCallback : OSSCompletedCallback<GetBucketInfoRequest, GetBucketInfoResult> {
  override fun onSuccess(request: GetBucketInfoRequest?, result: GetBucketInfoResult) {
    // 请求成功。
    Log.i("i", "code: " + result.statusCode)

  }

  override fun onFailure(
    request: GetBucketInfoRequest?,
    clientException: ClientException?,
    serviceException: ServiceException?
  ) {
    // 请求异常。
    clientException?.printStackTrace()
    // Either exception may be null; service fields are logged only when a service exception is
    // present.
    if (serviceException != null) {
      Log.e("ErrorCode", serviceException.errorCode)
      Log.e("RequestId", serviceException.requestId)
      Log.e("HostId", serviceException.hostId)
      Log.e("RawMessage", serviceException.rawMessage)
    }
  }

}

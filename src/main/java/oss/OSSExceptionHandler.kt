package oss

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.facebook.react.bridge.Promise

/**
 * Logs a failed OSS request and rejects its promise: with the service's error code and message,
 * or else with the client's message. The SDK passes null for the exception that did not occur.
 */
object OSSExceptionHandler {
  private const val TAG = "OSSExceptionHandler"

  fun handleFailure(clientException: ClientException?, serviceException: ServiceException?, promise: Promise?) {
    if (serviceException != null) {
      Log.e(TAG, "ErrorCode: ${serviceException.errorCode}, RequestId: ${serviceException.requestId}, " +
        "HostId: ${serviceException.hostId}, RawMessage: ${serviceException.rawMessage}")
      promise?.reject(serviceException.errorCode, serviceException.message)
    } else {
      Log.e(TAG, "ClientException: ${clientException?.message}", clientException)
      promise?.reject("ClientException", clientException?.message)
    }
  }
}

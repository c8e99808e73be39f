package com.miveza

import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

/**
 * The sub-application's screen; the data it was routed with are its initial props.
 */
class SubActivity : ReactActivity() {

  override fun getMainComponentName(): String {
    return "sub"
  }

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return object : ReactActivityDelegate(this, mainComponentName) {
      override fun getLaunchOptions(): Bundle? {
        return intent.getBundleExtra(PROPS)
      }
    }
  }

  companion object {
    const val PROPS = "props"
  }
}

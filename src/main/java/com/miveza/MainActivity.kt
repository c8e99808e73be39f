package com.miveza

import com.facebook.react.ReactActivity

/**
 * The app's root React Native screen.
 */
class MainActivity : ReactActivity() {

  override fun getMainComponentName(): String {
    return "miveza"
  }
}

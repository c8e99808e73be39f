/*
 * Fills the screen with a WebView created in code and loads the url extra into it; with no url
 * extra the view stays blank.
 */
package com.miveza

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page named by the "url" extra.
 */
class WebViewActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val webView = WebView(this)
    setContentView(webView)
    intent.getStringExtra("url")?.let { webView.loadUrl(it) }
  }
}

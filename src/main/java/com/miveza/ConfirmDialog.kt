package com.miveza

import android.app.Dialog
import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView

/**
 * Dialog with a title, a message whose link spans can be tapped, and confirm/cancel buttons.
 * Its content view (R.layout.confirm_dialog) is set before the setters are called.
 */
class ConfirmDialog(context: Context) : Dialog(context) {

  interface ConfirmCallback {
    fun onConfirm()
  }

  interface CancelCallback {
    fun onCancel()
  }

  fun setTitleText(title: CharSequence) {
    findViewById<TextView>(R.id.dialog_title).text = title
  }

  fun setMessage(message: CharSequence) {
    val messageView = findViewById<TextView>(R.id.dialog_message)
    messageView.text = message
    // Lets the ClickableSpans in the message receive taps.
    messageView.movementMethod = LinkMovementMethod.getInstance()
  }

  fun setConfirmButton(text: CharSequence, callback: ConfirmCallback) {
    val button = findViewById<Button>(R.id.dialog_confirm)
    button.text = text
    button.setOnClickListener { callback.onConfirm() }
  }

  fun setCancelButton(text: CharSequence, callback: CancelCallback) {
    val button = findViewById<Button>(R.id.dialog_cancel)
    button.text = text
    button.setOnClickListener { callback.onCancel() }
  }
}

/*
 * Gates app start on a one-time privacy agreement. onCreate applies the theme and checks a boolean
 * in this activity's private preferences. If it is unset, a confirmation dialog is built and
 * shown; otherwise the boot splash is initialised and MainActivity is started. Agreeing stores the
 * flag, dismisses the dialog and continues to MainActivity, while cancelling dismisses it and ends
 * the process.
 */
package com.miveza

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.zoontek.rnbootsplash.RNBootSplash

class LaunchActivity : AppCompatActivity() {

  private var privacyDialog: ConfirmDialog? = null
  private var prefsEditor: SharedPreferences.Editor? = null
  private val promiseUrl = "https://app.example/promise.html" // 软件承诺书的URL
  private val privacyUrl = "https://app.example/privacy.html" // 隐私协议的URL

  // 打开网页
  private fun openWebView(url: String) {
    val intent = Intent(this, WebViewActivity::class.java)
    intent.putExtra("url", url)
    startActivity(intent)
  }

  //  检查是否进入过隐私协议弹窗
  private fun checkAgreement() {
    // getPreferences uses a file private to this activity class, so only LaunchActivity sees the
    // flag.
    val prefs: SharedPreferences = getPreferences(MODE_PRIVATE)
    val isAgreementAccepted = prefs.getBoolean("agreement_accepted", false)

    if (!isAgreementAccepted) {
      // 如果用户未同意协议，显示弹窗
      showAgreementDialog()
      privacyDialog?.show()
    } else {
      // 如果用户已经初始化过协议，直接进入启动流程
      if (isAgreementAccepted) {
        RNBootSplash.init(this, R.style.BootTheme)
      }
      startMainActivity()
    }
  }

  //  没同意协议退出App
  private fun killApp() {
    // moveTaskToBack hides the task first. The process kill and System.exit then end the app
    // without returning to this activity.
    moveTaskToBack(true)

    // 将当前的进程进行销毁
    android.os.Process.killProcess(android.os.Process.myPid())
    System.exit(1)
  }

  private fun showAgreementDialog() {
    val confirmDialog = ConfirmDialog(this)
    privacyDialog = confirmDialog
    confirmDialog.setContentView(R.layout.confirm_dialog)
    confirmDialog.setConfirmButton("同意", object : ConfirmDialog.ConfirmCallback {
      override fun onConfirm() {
        val prefs: SharedPreferences = getPreferences(MODE_PRIVATE)
        // The flag is written with apply before MainActivity starts, so the next launch skips the
        // dialog.
        prefsEditor = prefs.edit()
        prefsEditor?.putBoolean("agreement_accepted", true)
        prefsEditor?.apply()
        privacyDialog!!.dismiss()
        startMainActivity()
      }
    })
    confirmDialog.setCancelButton("取消", object : ConfirmDialog.CancelCallback {
      override fun onCancel() {
        // 退出时刻
        privacyDialog!!.dismiss()
        killApp()
      }
    })
    confirmDialog.setTitleText("温馨提示")
    // 创建带格式的隐私协议文本
    val privacyBuilder = SpannableStringBuilder()
    // The span offsets set below are character indices into this text after trimIndent. Any change
    // to the wording must move them to keep the links on the intended phrases.
    privacyBuilder.append("""
      欢迎使用示例工作台，为更好的保障您的
      合法权益，使用前请您认真阅读《隐私政
      策》，如果对协议没有问题请点击“同意”
      并继续使用现有示例工作台。如有问题可
      以在《隐私政策》联系我们的方式进行反
      馈，感谢配合
      
      查看完整版隐私政策和软件承诺书
      """.trimIndent())

    // 添加超链接
    privacyBuilder.setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) {
        // 跳转到隐私政策页面
        openWebView(privacyUrl)
      }

      override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Both links override the draw colour to show in blue, and calling super first keeps the
        // rest of the standard link styling such as the underline.
        ds.color = Color.parseColor("#378BFF")
      }
    }, 109, 113, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

    privacyBuilder.setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) {
        // 跳转到软件承诺书页面
        openWebView(promiseUrl)
      }

      override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#378BFF")
      }
    }, 114, 119, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    confirmDialog.setMessage(privacyBuilder)
    confirmDialog.window!!.setBackgroundDrawableResource(R.drawable.dialog_background)
  }

  private fun startMainActivity() {
    val intent = Intent(this@LaunchActivity, MainActivity::class.java)
    startActivity(intent)
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTheme(R.style.AppTheme)
    checkAgreement()
  }
}

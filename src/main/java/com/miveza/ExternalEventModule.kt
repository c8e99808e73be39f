/*
 * Receives calls from JavaScript through emitEventToNative and dispatches them by target and
 * method name, and sends events back to JavaScript through handleMessage. Unmatched targets are
 * ignored. For the luban and template targets, route and tokenInvalid close the foreground
 * activity and pass an event and message pair to NativeRouter. luban_run_status instead records a
 * success flag in shared preferences, which InitialPropsModule later reads and clears.
 */
package com.miveza

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import shared.NativeRouter
import shared.RouteManager
import shared.RouteTarget

class ExternalEventModule(internal val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private fun jumpToAppSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.parse("package:${reactContext.packageName}")
        intent.data = uri
        // The intent is started from the application context rather than an activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        reactContext.startActivity(intent)
    }

    /**
     * JavaScript looks up this module by this exact name.
     */
    override fun getName(): String {
        return "ExternalEventModule"
    }

    @ReactMethod
    fun emitEventToNative(target: String, method: String, data: ReadableMap) {
        Log.d("ExternalEventModule", "Received event from target: $target, method: $method, data: $data")

        // Handle event from RN
        when (target) {
            "miveza" -> {
                when {
                  method == "route" -> {
                    NativeRouter.attach(this)
                    RouteManager.navigate(RouteTarget.SUB, data)
                  }
                    method == "clear" -> {
                        // The clear method opens this app's system details settings page rather
                        // than clearing anything itself.
                        jumpToAppSetting()
                    }
                    else -> {
                        // Handle other cases or default case
                    }
                }
            }
            "luban", "template" -> {
                var event = ""
                var msg = ""
                // 处理各种消息类型
                when(method) {
                    "route" -> {
                      // 退出
                        exitCurrentActivity()
                        event = "luabn_run_state"
                        msg = "luban_exit"
                    }
                    "tokenInvalid" -> {
                      exitCurrentActivity()
                      event = "luabn_run_state"
                      msg = "luban_tokenInvalid"

                    }
                    "luban_run_status" -> {
                        Log.d("ExternalEventModule", "luban_run_status call..")
                        val preferenceName = "塔塔运营通_" + method
                        Log.d("ExternalEventModule", "preferenceName = $preferenceName")
                        val preferences = currentActivity?.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                        if (preferences != null) {
                            Log.d("ExternalEventModule", "preferences = [$preferences]")
                        }
                        // Both the preference file name and the key come from the method name,
                        // matching what InitialPropsModule reads. commit writes synchronously, and
                        // nothing is stored when there is no current activity.
                        preferences?.edit()?.putString(method, "success")?.commit()
                    }
                    else -> {}

                }
                // Only route and tokenInvalid set both strings, so luban_run_status and unknown
                // methods never reach NativeRouter.
                if (msg.isNotEmpty() && event.isNotEmpty()) {
                  Log.d("ExternalEventModule", "返回运营通的回调 $event $msg")
                  NativeRouter.setRoute(event, msg)
                  NativeRouter.commit()
                }
            }
        }
    }

    fun handleMessage(eventName: String, message: String) {
        sendEvent(eventName, message)
    }

    private fun sendEvent(eventName: String, message: String) {
        // Events sent while no JavaScript instance is active are dropped without logging or
        // queuing.
        if (reactContext.hasActiveCatalystInstance()) {
            Log.d("ExternalEventModule", "返回 返回运营通的回调 $eventName $message")
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, message)
        }
    }

    fun exitCurrentActivity() {
        val activity: Activity? = currentActivity
        // MainActivity is excluded, so calling this while it is in front does nothing. A null
        // current activity is also a no-op.
        if (activity != null && activity !is MainActivity) {
            activity.finish()
        }
    }
}

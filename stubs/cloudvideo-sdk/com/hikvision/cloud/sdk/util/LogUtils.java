/*
 * Stand-in for the cloud video SDK's log helper (no registry serves that SDK).
 */
package com.hikvision.cloud.sdk.util;

import android.util.Log;

public class LogUtils {
    public static void deBug(String msg) {
        Log.d("CloudOpenSDK", msg);
    }
}

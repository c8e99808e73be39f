/*
 * Stand-in for the identity-verification SDK's facade (no registry serves that SDK): only what
 * ReactNativeFaceModule calls. It never checks a real face: verify answers from its input and
 * from whether install ran.
 */
package com.alipay.face.api;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class ZIMFacade {
    /** The code verify answers when the verification passed. */
    public static final int CODE_SUCCESS = 1000;
    /** The code verify answers before install or for an empty certify id. */
    public static final int CODE_INVALID = 1001;

    private static boolean installed;

    private final Context context;
    private String customUIConfig;

    ZIMFacade(Context context) {
        this.context = context;
    }

    public static void install(Context context) {
        installed = context != null;
    }

    /** The device's meta information as a JSON string, built from the context. */
    public static String getMetaInfos(Context context) {
        try {
            JSONObject meta = new JSONObject();
            meta.put("apdidToken", Integer.toHexString(context.getPackageName().hashCode()));
            meta.put("appName", context.getPackageName());
            meta.put("deviceType", "android");
            meta.put("deviceModel", Build.MODEL);
            meta.put("osVersion", Build.VERSION.RELEASE);
            meta.put("bioMetaInfo", "3.0.0:" + Build.VERSION.SDK_INT);
            return meta.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public void setCustomUIConfig(int type, String config) {
        this.customUIConfig = config;
    }

    public void verify(String certifyId, boolean useMsgBox, ZIMCallback callback) {
        ZIMResponse response = new ZIMResponse();
        if (installed && context != null && certifyId != null && !certifyId.isEmpty()) {
            response.code = CODE_SUCCESS;
            response.reason = "verified " + certifyId;
        } else {
            response.code = CODE_INVALID;
            response.reason = installed ? "empty certify id" : "not installed";
        }
        callback.response(response);
    }
}

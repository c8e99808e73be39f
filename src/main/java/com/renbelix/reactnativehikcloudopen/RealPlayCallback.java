/*
 * Receives the live-preview outcome of the player started by DeviceInfoCallback and settles the
 * startPlay promise. On success it adds talk capability, PTZ support, the current level and the
 * level array to the shared result map, then resolves with it. On failure it mutes the player,
 * rejects with the error code and reports through Feedback. Stop and size-change events do
 * nothing.
 */
package com.renbelix.reactnativehikcloudopen;

import com.facebook.react.bridge.WritableArray;
import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.videogo.openapi.bean.EZDeviceInfo;

import feedback.Feedback;

class RealPlayCallback implements CloudOpenSDKListener.OnRealPlayListener {

   final   DeviceInfoCallback deviceInfoCallback;

   final  WritableArray levelArray;


    final EZDeviceInfo info;
    RealPlayCallback (DeviceInfoCallback deviceInfoCallback,EZDeviceInfo deviceInfo,WritableArray levelArray){
        this.deviceInfoCallback = deviceInfoCallback;
        this.info = deviceInfo;
        this.levelArray = levelArray;

    }
    @Override
    public void onRealPlayFailed(int errorCode, String msg, String cameraId, String snapUrl) {
        // The preview player is muted again before the promise is rejected.
        ReactNativeHikCloudopenModule.getRealPlayer(this.deviceInfoCallback.module).closeSound();
        // The reject code is the literal "error", with the numeric code as the message.
        deviceInfoCallback.promise.reject("error",String.valueOf(errorCode));

        Feedback.error( ReactNativeHikCloudopenModule.getReactContext(this.deviceInfoCallback.module),"ReactNativeHikvision: " + errorCode + cameraId);
    }

    @Override
    public void onRealPlaySuccess() {
        Feedback.log("开始预览");
        // isSupportTalk yields a capability object, and its int code is what JS receives.
        this.deviceInfoCallback.resultMap.putInt("isSupportTalk", this.info.isSupportTalk().getCapability());
        this.deviceInfoCallback.resultMap.putBoolean("isSupportPTZ", this.info.isSupportPTZ());
        // Read when play succeeds: the level DeviceInfoCallback stored for the matched camera, or
        // the earlier value when none matched.
        this.deviceInfoCallback.resultMap.putInt("level", ReactNativeHikCloudopenModule.getCurrentLevelQuality(this.deviceInfoCallback.module));
        this.deviceInfoCallback.resultMap.putArray("levels", this.levelArray);
        // Any local recording on the preview player is stopped before the result goes back to JS.
        ReactNativeHikCloudopenModule.getRealPlayer(this.deviceInfoCallback.module).stopLocalRecord();
        deviceInfoCallback.promise.resolve(deviceInfoCallback.resultMap);
    }

    @Override
    public void onStopRealPlaySuccess() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }
}

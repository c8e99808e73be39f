/*
 * Handles the device-info reply that startPlay requests. It finds the camera matching the
 * requested channel and stores that camera's quality list and current level on the module. It
 * turns the module's list into an array of videoLevel/videoQualityName maps, mutes the preview
 * player and starts real play. A RealPlayCallback is registered to settle the promise later. On an
 * info error the promise is rejected at once.
 */
package com.renbelix.reactnativehikcloudopen;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZVideoQualityInfo;

import java.util.List;

import callback.DeviceInfoListener;

import feedback.Feedback;

// 获取设备信息后收集码流列表并启动实时预览
class DeviceInfoCallback implements DeviceInfoListener {

    /**
     * Package-visible so RealPlayCallback can reach the module, fill resultMap and settle the same
     * promise once preview succeeds or fails.
     */
    final ReactNativeHikCloudopenModule module;
    final int cameraNo;
    final WritableMap resultMap;
    final Promise promise;

    DeviceInfoCallback(ReactNativeHikCloudopenModule module, int channelNo, WritableMap resultMap, Promise promise) {
        this.module = module;
        this.cameraNo = channelNo;
        this.resultMap = resultMap;
        this.promise = promise;
    }
    @Override
    public void onDeviceInfo(EZDeviceInfo deviceInfo) {
        List<EZCameraInfo> cameraInfoList = deviceInfo.getCameraInfoList();
        // With no camera list, the promise is rejected and preview is not started.
        if (cameraInfoList == null) {
            promise.reject("GET_DEVICE_INFO_ERROR", "no camera list");
            return;
        }
        //查找当前通道对应的摄像头
        for (EZCameraInfo cameraInfo : cameraInfoList) {
            // If several cameras share the channel number, the last one wins. If none matches, the
            // module keeps whatever list and level it held before.
            if (cameraInfo.getCameraNo() == cameraNo) {
                ReactNativeHikCloudopenModule.setVideoQualityList(module,cameraInfo.getVideoQualityInfos());
                ReactNativeHikCloudopenModule.setCurrentLevelQuality(module, cameraInfo.getVideoLevel().getVideoLevel());
            }
        }
        // Built from the module's stored list rather than the matched camera. With no matching
        // camera it mirrors the earlier list, and it stays empty while that list is null.
        WritableArray levelArray = new WritableNativeArray();
        if (ReactNativeHikCloudopenModule.getVideoQualityList(module) != null) {
            for (EZVideoQualityInfo quality : ReactNativeHikCloudopenModule.getVideoQualityList(module)) {
                WritableMap levelMap = Arguments.createMap();
                levelMap.putInt("videoLevel", quality.getVideoLevel());
                levelMap.putString("videoQualityName", quality.getVideoQualityName());
                levelArray.pushMap(levelMap);
            }
        }
        // Sound is closed before play starts, so preview begins muted until JS calls openSound.
        ReactNativeHikCloudopenModule.getRealPlayer(module).closeSound();
        // 在获取到设备信息后再启动实时预览
        ReactNativeHikCloudopenModule.getRealPlayer(module).startRealPlay();
        // deviceInfo and levelArray travel with the listener so onRealPlaySuccess can report
        // capabilities and levels without another lookup.
        ReactNativeHikCloudopenModule.getRealPlayer(module).setOnRealPlayListener(new RealPlayCallback(this,deviceInfo,levelArray));
    }
    @Override
    public void onError(String msg) {
        // Device info errors reject the promise and go to Feedback; preview is not started.
        promise.reject("GET_DEVICE_INFO_ERROR", msg);
        Feedback.error(ReactNativeHikCloudopenModule.getReactContext(module),msg);
    }
}

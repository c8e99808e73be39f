/*
 * Stand-in for the cloud video SDK's entry point (no registry serves that SDK; the real one talks
 * to a cloud that commands cameras). init and initWithAccountInfo succeed for non-empty keys and
 * fail otherwise.
 */
package com.hikvision.cloud.sdk;

import android.app.Application;
import android.text.TextUtils;

import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.videogo.exception.BaseException;
import com.videogo.openapi.BaseAPI;
import com.videogo.openapi.EZOpenSDK;

/**
 * One shared instance: the encryption settings from the chained setters must come before init,
 * which checks them, and a successful init stores the application in BaseAPI; createPlayer
 * registers the channel with EZOpenSDK before building its player.
 */
public class CloudOpenSDK {
    private static final CloudOpenSDK INSTANCE = new CloudOpenSDK();

    private boolean dataCacheEncrypt;
    private String encryptKey;

    public static CloudOpenSDK getInstance() {
        return INSTANCE;
    }

    public static EZOpenSDK getEZOpenSDK() {
        return EZOpenSDK.getInstance();
    }

    /** The stand-in always logs. */
    public CloudOpenSDK setLogDebugMode(boolean logDebugMode) {
        return this;
    }

    public CloudOpenSDK setDataCacheEncrypt(boolean dataCacheEncrypt, String encryptKey) {
        this.dataCacheEncrypt = dataCacheEncrypt;
        this.encryptKey = encryptKey;
        return this;
    }

    public void init(Application application, String appKey, OnCommonCallBack callBack) {
        if (TextUtils.isEmpty(appKey) || (dataCacheEncrypt && TextUtils.isEmpty(encryptKey))) {
            callBack.onFailed(new BaseException("appKey or encryptKey is empty", EZOpenSDK.ERROR_INVALID_PARAM));
            return;
        }
        BaseAPI.mApplication = application;
        callBack.onSuccess();
    }

    public void initWithAccountInfo(Application application, String appKey, String appSecret, String account, OnCommonCallBack callBack) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callBack.onFailed(new BaseException("appKey or appSecret is empty", EZOpenSDK.ERROR_INVALID_PARAM));
            return;
        }
        BaseAPI.mApplication = application;
        callBack.onSuccess();
    }

    public CloudVideoPlayer createPlayer(String deviceSerial, int cameraNo) {
        EZOpenSDK.getInstance().addCamera(deviceSerial, cameraNo);
        return new CloudVideoPlayer(deviceSerial, cameraNo);
    }
}

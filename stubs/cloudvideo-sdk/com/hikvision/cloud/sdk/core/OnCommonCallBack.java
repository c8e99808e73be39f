/*
 * Stand-in for the cloud video SDK's result callback (no registry serves that SDK).
 */
package com.hikvision.cloud.sdk.core;

public interface OnCommonCallBack {
    void onSuccess();

    void onFailed(Exception error);
}

/*
 * Stand-in for the cloud video SDK's device bean (no registry serves that SDK).
 */
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants;

import java.util.List;

public class EZDeviceInfo {
    private final List<EZCameraInfo> cameraInfoList;
    private final EZConstants.EZTalkbackCapability supportTalk;
    private final boolean supportPTZ;

    public EZDeviceInfo(List<EZCameraInfo> cameraInfoList, EZConstants.EZTalkbackCapability supportTalk, boolean supportPTZ) {
        this.cameraInfoList = cameraInfoList;
        this.supportTalk = supportTalk;
        this.supportPTZ = supportPTZ;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    public EZConstants.EZTalkbackCapability isSupportTalk() {
        return supportTalk;
    }

    public boolean isSupportPTZ() {
        return supportPTZ;
    }
}

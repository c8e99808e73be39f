/*
 * Stand-in for the cloud video SDK's player listeners (no registry serves that SDK).
 */
package com.hikvision.cloud.sdk.core;

/**
 * The live-play and talk listeners must implement every event, while a playback listener overrides
 * only the events it needs.
 */
public class CloudOpenSDKListener {
    public interface OnRealPlayListener {
        void onRealPlaySuccess();

        void onRealPlayFailed(int errorCode, String msg, String cameraId, String snapUrl);

        void onStopRealPlaySuccess();

        void onVideoSizeChanged(int width, int height);
    }

    /** Every event does nothing unless overridden. */
    public abstract static class OnBackPlayListener {
        public void onBackPlaySuccess() {
        }

        public void onBackPlayFailed(int errorCode, String msg, String cameraId, String snapUrl) {
        }

        public void onBackPlayFinish() {
        }

        public void onStopBackPlaySuccess() {
        }

        public void onVideoSizeChanged(int width, int height) {
        }
    }

    public interface OnVoiceTalkListener {
        void onStartVoiceTalkSuccess();

        void onStopVoiceTalkSuccess();

        void onVoiceTalkFail(int errorCode, String description, String snapUrl, String detail);
    }
}

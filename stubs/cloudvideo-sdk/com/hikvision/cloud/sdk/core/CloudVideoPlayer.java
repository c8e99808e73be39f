/*
 * Stand-in for the cloud video SDK's player of one device channel (no registry serves that SDK;
 * the real one streams from a camera). Live play and playback report to their listener later, on
 * the main thread, and fail without a surface holder; rates, seek, sound and talk change its state
 * and report it.
 */
package com.hikvision.cloud.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;

/**
 * Live play, playback, sound and talk are kept as flags. Starting live play or playback posts its
 * outcome to the main looper, and the surface holder is checked when that runs, not at the call,
 * so a holder set right after the start call still counts. Stopping is refused unless the matching
 * flag is set. release ends any local recording and clears the flags and the holder, but keeps the
 * listeners.
 */
public class CloudVideoPlayer {
    public static final int ERROR_NO_SURFACE = 400035;

    private final String deviceSerial;
    private final int cameraNo;
    private final EZPlayer ezPlayer;
    private SurfaceHolder surfaceHolder;
    private String verifyCode;
    private CloudOpenSDKListener.OnRealPlayListener realPlayListener;
    private CloudOpenSDKListener.OnBackPlayListener backPlayListener;
    private CloudOpenSDKListener.OnVoiceTalkListener voiceTalkListener;
    private boolean playing;
    private boolean playingBack;
    private boolean soundOpen;
    private boolean talking;
    private Calendar playbackTime;
    private EZConstants.EZPlaybackRate playbackRate = EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1;

    public CloudVideoPlayer(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.ezPlayer = new EZPlayer(deviceSerial + "/" + cameraNo);
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public EZPlayer getEzPlayer() {
        return ezPlayer;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setOnRealPlayListener(CloudOpenSDKListener.OnRealPlayListener realPlayListener) {
        this.realPlayListener = realPlayListener;
    }

    public void setOnBackPlayListener(CloudOpenSDKListener.OnBackPlayListener backPlayListener) {
        this.backPlayListener = backPlayListener;
    }

    public void setOnVoicTalkListener(CloudOpenSDKListener.OnVoiceTalkListener voiceTalkListener) {
        this.voiceTalkListener = voiceTalkListener;
    }

    public boolean startRealPlay() {
        post(() -> {
            // Without a listener the player is never marked as playing, so a later stopRealPlay
            // returns false.
            if (realPlayListener == null) {
                return;
            }
            if (surfaceHolder == null) {
                realPlayListener.onRealPlayFailed(ERROR_NO_SURFACE, "no surface to play on", cameraId(), null);
            } else {
                playing = true;
                realPlayListener.onRealPlaySuccess();
            }
        });
        return true;
    }

    public boolean stopRealPlay() {
        if (!playing) {
            return false;
        }
        playing = false;
        post(() -> {
            if (realPlayListener != null) {
                realPlayListener.onStopRealPlaySuccess();
            }
        });
        return true;
    }

    public boolean startPlayback(EZDeviceRecordFile file) {
        return startPlayback(file.getStartTime());
    }

    public boolean startPlayback(EZCloudRecordFile file) {
        return startPlayback(file.getStartTime());
    }

    private boolean startPlayback(Calendar startTime) {
        post(() -> {
            if (backPlayListener == null) {
                return;
            }
            if (surfaceHolder == null) {
                backPlayListener.onBackPlayFailed(ERROR_NO_SURFACE, "no surface to play on", cameraId(), null);
            } else {
                playingBack = true;
                playbackTime = startTime;
                backPlayListener.onBackPlaySuccess();
            }
        });
        return true;
    }

    public boolean seekPlayback(Calendar time) {
        if (!playingBack) {
            return false;
        }
        playbackTime = time;
        return true;
    }

    public boolean setPlaybackRate(EZConstants.EZPlaybackRate rate) {
        if (!playingBack) {
            return false;
        }
        playbackRate = rate;
        return true;
    }

    public boolean stopPlayback() {
        if (!playingBack) {
            return false;
        }
        playingBack = false;
        post(() -> {
            if (backPlayListener != null) {
                backPlayListener.onStopBackPlaySuccess();
            }
        });
        return true;
    }

    /** True when the sound was closed and is now open. */
    public boolean openSound() {
        boolean changed = !soundOpen;
        soundOpen = true;
        return changed;
    }

    /** True when the sound was open and is now closed. */
    public boolean closeSound() {
        boolean changed = soundOpen;
        soundOpen = false;
        return changed;
    }

    /** Opens or closes the talk; the talk listener hears when it starts or stops. */
    public boolean setVoiceTalkStatus(boolean open) {
        if (open == talking) {
            return false;
        }
        talking = open;
        if (voiceTalkListener != null) {
            if (open) {
                voiceTalkListener.onStartVoiceTalkSuccess();
            } else {
                voiceTalkListener.onStopVoiceTalkSuccess();
            }
        }
        return true;
    }

    public boolean stopVoiceTalk() {
        return setVoiceTalkStatus(false);
    }

    public boolean startLocalRecordWithFile(String path) {
        return ezPlayer.startLocalRecordWithFile(path);
    }

    public boolean stopLocalRecord() {
        return ezPlayer.stopLocalRecord();
    }

    public void release() {
        stopLocalRecord();
        playing = false;
        playingBack = false;
        talking = false;
        surfaceHolder = null;
    }

    private String cameraId() {
        return deviceSerial + "/" + cameraNo;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

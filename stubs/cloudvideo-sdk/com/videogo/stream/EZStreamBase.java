/*
 * Stand-in for the cloud video SDK's base of stream classes (no registry serves that SDK): it
 * makes the player through createEZMediaPlayer, starts and stops it, and hands the player's
 * results to the hooks that a stream class overrides.
 */
package com.videogo.stream;

import com.ez.player.EZMediaPlayer;
import com.ez.stream.InitParam;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.ezdclog.params.EZLogStreamClientParams;
import com.videogo.openapi.ConfigLoader;
import com.videogo.openapi.bean.EZDevicePtzAngleInfo;
import com.videogo.openapi.bean.EZPMPlayPrivateTokenInfo;
import com.videogo.util.LogUtil;

public abstract class EZStreamBase {
    /** Error code of a stream the player could not start. */
    public static final int ERROR_PLAY_FAILED = 400003;

    protected EZMediaPlayer mediaPlayer;
    protected final EZStreamParamHelp streamParamHelp;
    protected final InitParam initParam = new InitParam();
    protected int streamSource;
    private final EZLogStreamClientParams logStreamClientParams = new EZLogStreamClientParams();

    public EZStreamBase(EZStreamParamHelp helper, ConfigLoader.PlayConfig config) {
        this.streamParamHelp = helper;
        initParam.deviceSerial = helper.deviceSerial;
        initParam.cameraNo = helper.cameraNo;
    }

    public abstract boolean start();

    /** Makes the player if there is none and starts it; the result reaches handlePlaySuccess or handlePlayerFailed. */
    protected boolean startRealPlay() {
        if (mediaPlayer == null && !createEZMediaPlayer()) {
            return false;
        }
        initParam.streamSource = streamSource;
        logStreamClientParams.timebyLong = System.currentTimeMillis();
        if (mediaPlayer.start()) {
            handlePlaySuccess();
            return true;
        }
        handlePlayerFailed(new ErrorInfo(ERROR_PLAY_FAILED));
        return false;
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Message to the UI side of the player (what, arg, obj); the stand-in has no UI side and logs it. */
    protected void sendMessage(int what, int arg, Object obj) {
        LogUtil.d("EZStreamBase", "sendMessage what=" + what + " arg=" + arg + " obj=" + obj);
    }

    protected EZLogStreamClientParams getEZLogStreamClientParams() {
        return logStreamClientParams;
    }

    protected abstract boolean createEZMediaPlayer();

    protected abstract void handlePlaySuccess();

    protected abstract void handlePlayFinished();

    protected abstract void handlePlayerFailed(ErrorInfo errorInfo);

    protected abstract void handleVideoSizeChange(int width, int height);

    protected abstract void handlePlayAdditionalInfo(EZDevicePtzAngleInfo info);

    protected abstract void handlePlayPrivateTokenInfo(EZPMPlayPrivateTokenInfo info);
}

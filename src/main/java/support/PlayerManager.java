package support;

import android.view.SurfaceHolder;

import com.facebook.react.bridge.UiThreadUtil;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import callback.DeviceInfoListener;
import callback.ResultListener;

/**
 * Holds the surface the players draw on, which SurfaceViewFragment sets, and asks the cloud SDK
 * for device info and video levels on a worker thread, answering on the main thread.
 */
public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();

    private SurfaceHolder surfaceHolder;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public void getDeviceInfo(String deviceSerial, DeviceInfoListener listener) {
        new Thread(() -> {
            try {
                EZDeviceInfo deviceInfo = CloudOpenSDK.getEZOpenSDK().getDeviceInfo(deviceSerial);
                UiThreadUtil.runOnUiThread(() -> listener.onDeviceInfo(deviceInfo));
            } catch (BaseException e) {
                UiThreadUtil.runOnUiThread(() -> listener.onError(e.getMessage()));
            }
        }).start();
    }

    /**
     * Asks the SDK to change the level of the player's device and channel.
     */
    public void setVideoLevel(CloudVideoPlayer player, int level, ResultListener listener) {
        new Thread(() -> {
            boolean success;
            try {
                CloudOpenSDK.getEZOpenSDK().setVideoLevel(player.getDeviceSerial(), player.getCameraNo(), level);
                success = true;
            } catch (BaseException e) {
                success = false;
            }
            boolean result = success;
            UiThreadUtil.runOnUiThread(() -> listener.onResult(result));
        }).start();
    }
}

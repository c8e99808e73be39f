package callback;

import com.videogo.openapi.bean.EZDeviceInfo;

/**
 * Answer of PlayerManager.getDeviceInfo, on the main thread.
 */
public interface DeviceInfoListener {
    void onDeviceInfo(EZDeviceInfo deviceInfo);

    void onError(String msg);
}

/*
 * Stand-in for the cloud video SDK's listeners (no registry serves that SDK).
 */
package com.videogo.openapi;

public class EZOpenSDKListener {
    public enum EZStreamDownloadError {
        ERROR_FILE_WRITE
    }

    /** Result of a local record, given when it stops. */
    public interface EZStreamDownloadCallback {
        void onSuccess(String filePath);

        void onError(EZStreamDownloadError error);
    }
}

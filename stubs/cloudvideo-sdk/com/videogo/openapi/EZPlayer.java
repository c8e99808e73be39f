/*
 * Stand-in for the cloud video SDK's stream player (no registry serves that SDK; the real one
 * decodes a camera's stream): captures write an image file, and a local record writes its file
 * and reports it to the download callback when it stops.
 */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class EZPlayer {
    private final String source;
    private EZOpenSDKListener.EZStreamDownloadCallback streamDownloadCallback;
    private String recordPath;
    private long recordStart;

    /** source names the stream, e.g. "serial/channel". */
    public EZPlayer(String source) {
        this.source = source;
    }

    /** Writes the current picture as a JPEG; 0 on success. */
    public int capturePicture(String path) {
        Bitmap picture = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        try (OutputStream out = new FileOutputStream(path)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    public void setStreamDownloadCallback(EZOpenSDKListener.EZStreamDownloadCallback streamDownloadCallback) {
        this.streamDownloadCallback = streamDownloadCallback;
    }

    public boolean startLocalRecordWithFile(String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            recordPath = path;
            recordStart = System.currentTimeMillis();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the record and reports it on the main thread; false when nothing was recording. */
    public boolean stopLocalRecord() {
        if (recordPath == null) {
            return false;
        }
        String path = recordPath;
        recordPath = null;
        String record = source + " " + recordStart + "-" + System.currentTimeMillis();
        boolean written;
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(record.getBytes(StandardCharsets.UTF_8));
            written = true;
        } catch (IOException e) {
            written = false;
        }
        boolean success = written;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (streamDownloadCallback == null) {
                return;
            }
            if (success) {
                streamDownloadCallback.onSuccess(path);
            } else {
                streamDownloadCallback.onError(EZOpenSDKListener.EZStreamDownloadError.ERROR_FILE_WRITE);
            }
        });
        return true;
    }
}

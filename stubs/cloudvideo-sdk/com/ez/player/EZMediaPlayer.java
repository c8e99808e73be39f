/*
 * Stand-in for the cloud video SDK's media player (no registry serves that SDK; the real one is a
 * decoder and renderer): it keeps whether it plays.
 */
package com.ez.player;

import com.ez.stream.EZStreamClientManager;
import com.ez.stream.InitParam;

import java.util.UUID;

public class EZMediaPlayer {
    /** How the stand-in reaches a stream: straight from the stream client. */
    public static final int VIA_STREAM_CLIENT = 1;

    private final InitParam initParam;
    private final String uuid = UUID.randomUUID().toString();
    private boolean playing;

    public EZMediaPlayer(EZStreamClientManager streamClientManager, InitParam initParam) {
        this.initParam = initParam;
    }

    public String getUUID() {
        return uuid;
    }

    /** Fails for a stream without a device serial. */
    public boolean start() {
        playing = initParam != null && initParam.deviceSerial != null && !initParam.deviceSerial.isEmpty();
        return playing;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        stop();
    }

    /** Draws the current picture again; false when nothing plays. */
    public boolean refreshPlay() {
        return playing;
    }

    public String getRootStatistics() {
        return "{\"mFirstVIA_OK\":" + (playing ? VIA_STREAM_CLIENT : -1) + "}";
    }
}

/*
 * Stand-in for the cloud video SDK's data-collection log (no registry serves that SDK; the real
 * one uploads to a server): a submitted record becomes a log line.
 */
package com.videogo.ezdclog;

import com.google.gson.Gson;
import com.videogo.ezdclog.params.EZLogStreamClientParams;
import com.videogo.util.LogUtil;

public class EZDcLogManager {
    private static final EZDcLogManager INSTANCE = new EZDcLogManager();

    public static EZDcLogManager getInstance() {
        return INSTANCE;
    }

    public void submit(EZLogStreamClientParams params) {
        LogUtil.i("EZDcLogManager", new Gson().toJson(params));
    }
}

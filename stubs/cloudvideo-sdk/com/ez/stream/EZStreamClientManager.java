/*
 * Stand-in for the cloud video SDK's stream client (no registry serves that SDK; the real one
 * fetches streams from devices and the cloud).
 */
package com.ez.stream;

import android.content.Context;

public class EZStreamClientManager {
    private final Context context;

    private EZStreamClientManager(Context context) {
        this.context = context;
    }

    public static EZStreamClientManager create(Context context) {
        return new EZStreamClientManager(context);
    }
}

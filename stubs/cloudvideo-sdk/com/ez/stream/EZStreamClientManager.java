/*
 * Stand-in for the cloud video SDK's stream client (no registry serves that SDK; the real one
 * fetches streams from devices and the cloud).
 */
package com.ez.stream;

import android.content.Context;

public class EZStreamClientManager {
    /** The stand-in fetches nothing: its players play what their parameters name. */
    public static EZStreamClientManager create(Context context) {
        return new EZStreamClientManager();
    }
}

/*
 * Forwards a surface's created, changed and destroyed callbacks to JS as events addressed to one
 * React view, named by EVENT_NAMES in that order. setViewId must be called before the first event;
 * until then events target View.NO_ID.
 */
package events;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sends a surface's lifecycle to JS as direct events of the view whose id it holds.
 */
public class SurfaceEventEmitter {
    /**
     * Each method below uses a fixed index into this array, so reordering it would swap the events
     * JS receives.
     */
    public static final String[] EVENT_NAMES = {"onSurfaceCreated", "onSurfaceChanged", "onSurfaceDestroyed"};

    private final ReactContext reactContext;
    private int viewId = View.NO_ID;

    public SurfaceEventEmitter(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public void onSurfaceCreated() {
        send(EVENT_NAMES[0], Arguments.createMap());
    }

    public void onSurfaceChanged(WritableMap event) {
        send(EVENT_NAMES[1], event);
    }

    public void onSurfaceDestroyed() {
        send(EVENT_NAMES[2], Arguments.createMap());
    }

    private void send(String eventName, WritableMap event) {
        // The stored view id is the event's target, and a later setViewId redirects all following
        // events.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(viewId, eventName, event);
    }
}

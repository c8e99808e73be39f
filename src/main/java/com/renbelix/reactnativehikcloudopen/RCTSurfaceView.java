package com.renbelix.reactnativehikcloudopen;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import events.SurfaceEventEmitter;

/**
 * Relays each SurfaceHolder lifecycle callback to the event emitter; the constructor adds this
 * view as its holder's callback.
 */
@SuppressLint("ViewConstructor")
public class RCTSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceEventEmitter handler;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The new surface size reaches JS as a map with the keys format, width and height.
        WritableMap event = Arguments.createMap();
        event.putInt("format", format);
        event.putInt("width", width);
        event.putInt("height", height);
        handler.onSurfaceChanged(event);

        Log.d("SurfaceView", "SurfaceView正在更新中，参数为");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        handler.onSurfaceCreated();
        Log.d("SurfaceView", "SurfaceView已创建");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        handler.onSurfaceDestroyed();
        Log.d("SurfaceView", "SurfaceView组件已销毁");
    }

    protected RCTSurfaceView(ReactContext context) {
        super(context);
        handler = new SurfaceEventEmitter(context);
        getHolder().addCallback(this);
    }

    @Override
    public void setId(int id) {
        // Events go to the JS component with the id React assigned to this view.
        super.setId(id);
        handler.setViewId(id);
    }
}

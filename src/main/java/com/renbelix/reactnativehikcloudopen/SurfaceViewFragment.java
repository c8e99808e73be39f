/*
 * Hosts a full-size SurfaceView inside a FrameLayout, gives its holder to the shared PlayerManager
 * singleton, and turns the surface's lifecycle callbacks into JS events. Events are sent through
 * the emitter to the id React assigns via setId, so that id must be set before events reach the
 * right component. Extra views can be layered into the same frame with setView.
 */
package com.renbelix.reactnativehikcloudopen;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import events.SurfaceEventEmitter;

import support.PlayerManager;

public class SurfaceViewFragment extends FrameLayout {
    SurfaceView surfaceView;
    SurfaceEventEmitter eventHandler;

    public SurfaceViewFragment(ReactContext context) {
        super(context);
        // The emitter must exist before initSurfaceView registers the callbacks that use it.
        eventHandler = new SurfaceEventEmitter(context);
        initSurfaceView();
    }
    public void initSurfaceView(){
        FrameLayout.LayoutParams params=
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        surfaceView = new SurfaceView(getContext());
        PlayerManager.getInstance().setSurfaceHolder(surfaceView.getHolder());
        // Place the surface above other media surfaces in the window.
        surfaceView.setZOrderMediaOverlay(true);
        // The callback goes on the holder that PlayerManager now returns, right after this
        // surface's holder was given to it.
        PlayerManager.getInstance().getSurfaceHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Format and size come straight from the callback, and width and height are in
                // pixels.
                WritableMap event = Arguments.createMap();
                event.putInt("format", format);
                event.putInt("width", width);
                event.putInt("height", height);
                eventHandler.onSurfaceChanged(event);

                Log.d("SurfaceView", "SurfaceView正在更新中，参数为");
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d("SurfaceView", "SurfaceView已创建");
                eventHandler.onSurfaceCreated();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                eventHandler.onSurfaceDestroyed();
                Log.d("SurfaceView", "SurfaceView组件已销毁");
            }
        });
        // MATCH_PARENT on both axes makes the surface fill the fragment.
        addView(surfaceView,params);
    }
    @Override
    public void setId(int id) {
        super.setId(id);
        // Keeps the emitter's target id in step with the view's id.
        eventHandler.setViewId(id);
    }
    public void setView(View view){
        // Appends the view after the surface, using FrameLayout's default full-size layout
        // parameters.
        addView(view);
    }

}

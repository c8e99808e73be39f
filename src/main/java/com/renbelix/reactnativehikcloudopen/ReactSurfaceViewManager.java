/*
 * Exposes SurfaceViewFragment to JavaScript as the native component RCTSurfaceView. React calls
 * createViewInstance once for each component and addViews or addView to place children inside the
 * fragment. It also reads the direct event table, so JS props can receive each surface event named
 * in SurfaceEventEmitter.EVENT_NAMES.
 */
package com.renbelix.reactnativehikcloudopen;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.List;
import java.util.Map;

import events.SurfaceEventEmitter;

public class ReactSurfaceViewManager extends ViewGroupManager<SurfaceViewFragment> {

  public static final String REACT_CLASS = "RCTSurfaceView";
  ReactContext mReactContext;

  @Override
  public void addViews(final SurfaceViewFragment view, final List<View> children) {
    // Child views may only be attached on the UI thread, so this fails fast on any other thread.
    UiThreadUtil.assertOnUiThread();
    int childrenCount = children.size();
    for (int i = 0; i < childrenCount; ++i) {
      View child = children.get(i);
      // Passing i keeps the children in the order given; for example, three children land at
      // indexes 0, 1 and 2.
      addView(view, child, i);
    }
  }

  @Override
  protected SurfaceViewFragment createViewInstance(ThemedReactContext reactContext) {
    // Every fragment is built with the application context kept from the constructor, not with the
    // themed context React passes in here.
    return new SurfaceViewFragment(mReactContext);
  }

  @Override
  public void addView(SurfaceViewFragment surfaceViewFragment, View child, int index) {
    surfaceViewFragment.addView(child, index);
  }

  ReactSurfaceViewManager(ReactApplicationContext context) {
    this.mReactContext = context;
  }

  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
      MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
      for (String event : SurfaceEventEmitter.EVENT_NAMES) {
        // The registration name equals the event name, so an event named X is delivered to the JS
        // prop X.
        builder.put(event, MapBuilder.of("registrationName", event));
      }
      return builder.build();
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
}

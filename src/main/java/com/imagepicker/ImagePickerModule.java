/*
 * React Native module that opens a custom camera, opens the image gallery, and checks an image's
 * colour and sharpness, answering each request through a JS promise. A camera launch keeps its
 * promise and target uri in fields until the host activity's result comes back through
 * onActivityResult, which the constructor registers for, so only one launch is held at a time. The
 * gallery runs through PermissionExplainer, whose result callback resolves the promise directly.
 * The image check runs on the calling thread and resolves before returning.
 */
package com.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.imagepicker.customCamera.CameraActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Bridge module "ImagePicker": the custom camera, PictureSelector's gallery through
 * PermissionExplainer, and ColorAnalyzer's image check.
 */
public class ImagePickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Ties a result in onActivityResult to launchCamera; results with any other request code are
     * ignored.
     */
    static final int REQUEST_LAUNCH_CAMERA = 13001;

    /**
     * The camera launch's promise while it waits for its result. It is null once settled, so a
     * repeated or unrelated result settles nothing.
     */
    private Promise cameraPromise;
    /**
     * File uri of the photo the camera was told to write. onActivityResult reads it back to build
     * the answer.
     */
    private Uri cameraUri;

    public ImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration onActivityResult would never be called, and camera promises
        // would stay unsettled.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "ImagePicker";
    }

    /**
     * Starts CameraActivity on a new JPEG file in the cache. It resolves {uri} of that file on
     * RESULT_OK and {didCancel: true} otherwise.
     */
    @ReactMethod
    public void launchCamera(ReadableMap options, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("activity_error", "No current activity");
            return;
        }
        File file;
        try {
            // createTempFile creates a new empty file with a unique name between the prefix and
            // suffix, so each launch gets a fresh target in the cache dir.
            file = File.createTempFile("camera_", ".jpg", getReactApplicationContext().getCacheDir());
        } catch (IOException e) {
            promise.reject("file_error", e.getMessage());
            return;
        }
        // Both fields are set only after the file exists; a failure above rejects without touching
        // them.
        cameraUri = Uri.fromFile(file);
        cameraPromise = promise;
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("URI", cameraUri);
        // A missing overlayUri key is passed on as a null extra.
        intent.putExtra("OverlayURI", options.hasKey("overlayUri") ? options.getString("overlayUri") : null);
        // Sent as an int: 1 only when frontCamera is present and true, else 0.
        intent.putExtra("FrontCamera", options.hasKey("frontCamera") && options.getBoolean("frontCamera") ? 1 : 0);
        activity.startActivityForResult(intent, REQUEST_LAUNCH_CAMERA);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result of the host reaches this listener, so both checks are needed: a
        // foreign request code or a result with no pending promise has nothing to settle.
        if (requestCode != REQUEST_LAUNCH_CAMERA || cameraPromise == null) {
            return;
        }
        // The field is cleared before resolving, so the same launch cannot be settled twice.
        Promise promise = cameraPromise;
        cameraPromise = null;
        // Only RESULT_OK counts as a photo; every other code resolves {didCancel: true} rather
        // than rejecting. The data intent is not read, because the uri comes from the field.
        if (resultCode == Activity.RESULT_OK) {
            WritableMap response = Arguments.createMap();
            response.putString("uri", cameraUri.toString());
            promise.resolve(response);
        } else {
            promise.resolve(didCancel());
        }
    }

    /**
     * ActivityEventListener requires this method; new intents carry nothing for this module.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Opens the gallery for images; the picked items resolve {assets: [{uri}]}.
     */
    @ReactMethod
    public void launchImageLibrary(ReadableMap options, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("activity_error", "No current activity");
            return;
        }
        // Defaults to one pick when JS gives no limit; a value such as 3 is passed to openGallery
        // unchanged.
        int selectionLimit = options.hasKey("selectionLimit") ? options.getInt("selectionLimit") : 1;
        PermissionExplainer explainer = new PermissionExplainer(getReactApplicationContext());
        // The listener captures the promise instead of a field, so each gallery call keeps its own
        // promise.
        explainer.setResultListener(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                WritableArray assets = Arguments.createArray();
                // Each picked item's path becomes one {uri} entry, in the order given; an empty
                // list resolves {assets: []}.
                for (LocalMedia media : result) {
                    WritableMap asset = Arguments.createMap();
                    asset.putString("uri", media.getPath());
                    assets.pushMap(asset);
                }
                WritableMap response = Arguments.createMap();
                response.putArray("assets", assets);
                promise.resolve(response);
            }

            @Override
            public void onCancel() {
                promise.resolve(didCancel());
            }
        });
        explainer.openGallery(activity, selectionLimit);
    }

    /**
     * Resolves {isPureColor, description, sharpness}. An image that does not open is not pure
     * and has sharpness 0.
     */
    @ReactMethod
    public void analyzeImage(String uri, ReadableMap options, Promise promise) {
        // Defaults when options omit them: threshold 0.1 and sampleRate 1.
        float threshold = options.hasKey("threshold") ? (float) options.getDouble("threshold") : 0.1f;
        int sampleRate = options.hasKey("sampleRate") ? options.getInt("sampleRate") : 1;
        Uri imageUri = Uri.parse(uri);
        // ColorAnalyzer reads the image separately for each call. The threshold reaches both
        // calls; the sample rate reaches only the colour check.
        ColorAnalyzer.Result result = ColorAnalyzer.analyze(getReactApplicationContext(), imageUri, threshold, sampleRate);
        double sharpness = ColorAnalyzer.measureSharpness(getReactApplicationContext(), imageUri, threshold);
        WritableMap response = Arguments.createMap();
        response.putBoolean("isPureColor", result.isPureColor);
        response.putString("description", result.description);
        response.putDouble("sharpness", sharpness);
        promise.resolve(response);
    }

    /**
     * The same answer serves both a cancelled camera and a cancelled gallery.
     */
    private static WritableMap didCancel() {
        WritableMap response = Arguments.createMap();
        response.putBoolean("didCancel", true);
        return response;
    }
}

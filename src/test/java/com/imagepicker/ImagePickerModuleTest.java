/*
 * Drives ImagePickerModule and the screens it opens under Robolectric, acting as the user and the
 * camera device. The camera tests follow one launch from the started intent, through
 * CameraActivity's buttons and result, back into onActivityResult, which the React context
 * dispatches to the module. The permission test denies a request and follows the settings dialog.
 * The gallery test takes PictureSelector's stored config and calls its permission, camera and
 * result hooks directly, as the selector screens would.
 */
package com.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.ImageCapture;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.imagepicker.customCamera.CameraActivity;
import com.luck.lib.camerax.SimpleCameraX;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import testsupport.RnTest;

public class ImagePickerModuleTest extends RnTest {
    private ImagePickerModule picker;
    private AppCompatActivity host;

    /**
     * Each test gets a fresh module from the test React context and a resumed host activity; the
     * module's launches are then read from this host.
     */
    @Before
    public void setUp() throws Exception {
        picker = module("ImagePicker");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        resume(host);
    }

    /**
     * Always asks for the front camera, so every started intent carries FrontCamera 1. The pending
     * launch is read from the host's shadow.
     */
    private ShadowActivity.IntentForResult launchCamera(String overlayUri, Settled shot) {
        picker.launchCamera(JavaOnlyMap.of("overlayUri", overlayUri, "frontCamera", true), shot.promise);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /**
     * Granting CAMERA and RECORD_AUDIO up front lets the screen open without asking. With granted
     * false they stay ungranted, which the denial test relies on.
     */
    private static CameraActivity startCamera(Intent intent, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void cameraPhotoIsRetakenThenConfirmedAndResolvesItsFile() throws Exception {
        Settled shot = new Settled();
        // An https svg is the overlay form this test expects to be shown; the next test finds the
        // other forms hidden.
        ShadowActivity.IntentForResult started = launchCamera("https://example.test/frame.svg", shot);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("FrontCamera", 0));
        Uri uri = started.intent.getParcelableExtra("URI");
        File photo = new File(uri.getPath());
        // The module writes into its React context's cache dir, which is the same app cache dir
        // the host reports.
        assertTrue(photo.getName().endsWith(".jpg") && photo.getParentFile().equals(host.getCacheDir()));

        CameraActivity camera = startCamera(started.intent, true);
        assertEquals(View.VISIBLE, visibility(camera, R.id.svgOverlay));
        // The camera device's part: CameraX writes the photo and calls the capture callback.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 JPEG at the target path, so the photo file holds a decodable image when
            // the callback runs.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The callback class is nested in CameraActivity's companion and is built by name through
        // its (File, CameraActivity) constructor.
        Constructor<?> callback = Class.forName(CameraActivity.class.getName() + "$Companion$PhotoCaptureCallback")
                .getConstructor(File.class, CameraActivity.class);
        // setAccessible lets the reflective call through even if the constructor is not public.
        callback.setAccessible(true);
        ImageCapture.OnImageSavedCallback saved = (ImageCapture.OnImageSavedCallback) callback.newInstance(photo, camera);
        saved.onImageSaved(new ImageCapture.OutputFileResults(uri));
        // The captured image's parent is the preview panel whose visibility the test follows.
        View overlay = (View) camera.findViewById(R.id.capturedImageView).getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, visibility(camera, R.id.captureButton));
        assertEquals(View.GONE, visibility(camera, R.id.cancelButton));
        camera.findViewById(R.id.btn_retake).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, visibility(camera, R.id.captureButton));
        assertEquals(View.VISIBLE, visibility(camera, R.id.cancelButton));

        // A second save after retake must show the preview again, so that confirm can be clicked.
        saved.onImageSaved(new ImageCapture.OutputFileResults(uri));
        camera.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
        // The result is forwarded by hand with the request code the module used. Data is null
        // because the module reads only its stored uri.
        reactContext.onActivityResult(host, started.requestCode, Activity.RESULT_OK, null);
        assertEquals(uri.toString(), ((ReadableMap) shot.value).getString("uri"));
    }

    @Test
    public void cancelAndBackReturnCanceledAndOnlyAnHttpsSvgIsOverlaid() throws Exception {
        // The first overlay is an svg over plain http and the second is https but png.
        String[] overlays = {"http://example.test/frame.svg", "https://example.test/frame.png"};
        for (int i = 0; i < overlays.length; i++) {
            Settled shot = new Settled();
            ShadowActivity.IntentForResult started = launchCamera(overlays[i], shot);
            CameraActivity camera = startCamera(started.intent, true);
            assertEquals(View.GONE, visibility(camera, R.id.svgOverlay));
            // Index 0 leaves through the cancel button and index 1 through back; both must end
            // with RESULT_CANCELED.
            if (i == 0) {
                camera.findViewById(R.id.cancelButton).performClick();
            } else {
                camera.getOnBackPressedDispatcher().onBackPressed();
            }
            assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
            assertTrue(camera.isFinishing());
            // A cancelled launch resolves instead of rejecting, and its value carries didCancel
            // true.
            reactContext.onActivityResult(host, started.requestCode, Activity.RESULT_CANCELED, null);
            assertTrue(((ReadableMap) shot.value).getBoolean("didCancel"));
        }

        // Once the host is destroyed the module has no current activity, so launchCamera rejects
        // before it reads its empty options.
        reactContext.onHostDestroy();
        Settled noActivity = new Settled();
        picker.launchCamera(new JavaOnlyMap(), noActivity.promise);
        assertEquals("activity_error", noActivity.code());
    }

    @Test
    public void deniedPermissionsShowTheDialogWhoseButtonOpensSettings() {
        Settled shot = new Settled();
        // An empty overlay and no granted permissions make the screen request them at once.
        CameraActivity camera = startCamera(launchCamera("", shot).intent, false);
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        // Only the first result is denied. The others keep int 0, which is PERMISSION_GRANTED, so
        // a single denial must bring up the dialog.
        int[] results = new int[request.requestedPermissions.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Clears earlier starts, so the next started activity is the one the positive button
        // opens.
        shadowOf(camera).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(camera).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.miveza", settings.getDataString());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void galleryExplainsPermissionsOpensTheCameraAndResolvesPicks() throws Exception {
        // PictureSelector ignores a call within 800 ms of the last one, counted from boot.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Settled picked = new Settled();
        // The limit is a double, as JS numbers arrive; 3 must give multiple choice with a maximum
        // of 3.
        picker.launchImageLibrary(JavaOnlyMap.of("selectionLimit", 3.0), picked.promise);
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
            shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The selector keeps its config in a process-wide provider, so the hooks set up by
        // launchImageLibrary can be taken from there.
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        assertEquals(SelectModeConfig.MULTIPLE, config.selectionMode);
        assertEquals(3, config.maxSelectNum);

        ConstraintLayout root = new ConstraintLayout(host);
        // The mocked fragment answers requireView with a bare layout, where banners can be found
        // by tag, and requireActivity with the host.
        Fragment fragment = mock(Fragment.class);
        when(fragment.requireView()).thenReturn(root);
        when(fragment.requireActivity()).thenReturn(host);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        String[] headings = {"相机权限使用说明", "麦克风权限使用说明", "存储权限使用说明"};
        // Each permission on its own must add one banner tagged TAG_EXPLAIN_VIEW whose text begins
        // with its heading and a newline, and dismissing must remove it before the next round.
        for (int i = 0; i < permissions.length; i++) {
            config.onPermissionDescriptionListener.onPermissionDescription(fragment, new String[]{permissions[i]});
            TextView banner = root.findViewWithTag("TAG_EXPLAIN_VIEW");
            assertTrue(banner.getText().toString().startsWith(headings[i] + "\n"));
            config.onPermissionDescriptionListener.onDismiss(fragment);
            assertNull(root.findViewWithTag("TAG_EXPLAIN_VIEW"));
        }

        // 909 is just a request code that the hook must pass unchanged to the fragment's
        // startActivityForResult.
        config.onCameraInterceptListener.openCamera(fragment, SelectModeConfig.SINGLE, 909);
        ArgumentCaptor<Intent> camera = ArgumentCaptor.forClass(Intent.class);
        verify(fragment).startActivityForResult(camera.capture(), eq(909));
        // Checks the frame rate, bit rate and manual focus extras that the camera hook puts on its
        // intent.
        assertEquals(25, camera.getValue().getIntExtra(SimpleCameraX.EXTRA_VIDEO_FRAME_RATE, 0));
        assertEquals(3145728, camera.getValue().getIntExtra(SimpleCameraX.EXTRA_VIDEO_BIT_RATE, 0));
        assertTrue(camera.getValue().getBooleanExtra(SimpleCameraX.EXTRA_MANUAL_FOCUS, false));

        LocalMedia media = new LocalMedia();
        media.setPath("content://media/external/images/media/7");
        // Calling the result hook as the selector would resolves the module's promise; onResult
        // takes an ArrayList, hence the copy.
        config.onResultCallListener.onResult(new ArrayList<>(List.of(media)));
        // The asset uri is the media path exactly as given, content uri included.
        assertEquals(media.getPath(), ((ReadableMap) picked.value).getArray("assets").getMap(0).getString("uri"));
    }
}

/*
 * Tests the cloud video module. Before each test, setUp resolves the module, resumes a plain
 * activity and creates a SurfaceViewFragment with tag VIEW_TAG through the RCTSurfaceView manager,
 * so players have a surface. The tests cover SDK start in promise and callback form, live play
 * with sound, quality levels and stop, and record search on the device and in the cloud followed
 * by playback. They also cover capture and local recording into files, voice talk, date folders of
 * files, orientation, and surface callbacks reaching JS as view events. Many calls settle on
 * another thread, so tests wait with Settled.await or the await helper before they assert.
 */
package com.renbelix.reactnativehikcloudopen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.SurfaceHolder;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import support.PlayerManager;
import testsupport.RnTest;

public class ReactNativeHikCloudopenModuleTest extends RnTest {
    /**
     * The React tag of the created view; its surface events are expected to carry this tag first.
     */
    private static final int VIEW_TAG = 11;
    private ReactNativeHikCloudopenModule cloud;
    private Activity activity;
    private SurfaceViewFragment view;

    @Before
    public void setUp() throws Exception {
        cloud = module("ReactNativeHikCloudopen");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        resume(activity);
        ReactSurfaceViewManager manager = viewManager("RCTSurfaceView");
        view = manager.createView(VIEW_TAG, new ThemedReactContext(reactContext, activity), null, null, null);
    }

    /**
     * Starts live play of the given serial with the other arguments fixed and blocks until the
     * promise settles, resolved or rejected. An empty serial rejects with GET_DEVICE_INFO_ERROR.
     */
    private Settled play(String serial) throws InterruptedException {
        Settled played = new Settled();
        cloud.startPlay(serial, 1, "", played.promise);
        played.await();
        return played;
    }

    @Test
    public void sdkStartResolvesOrRejects() throws Exception {
        Settled started = new Settled();
        // Both initCloudSDK outcomes are read without waiting, so this form settles before it
        // returns; an empty app key rejects with code init_cloud_open_sdk.
        cloud.initCloudSDK("app-key", "encrypt-key", started.promise);
        assertEquals("SDK初始化成功", started.value);
        Settled refused = new Settled();
        cloud.initCloudSDK("", "encrypt-key", refused.promise);
        assertEquals("init_cloud_open_sdk", refused.code());

        // The callback form calls back later, so the test waits until each Calls has exactly one
        // entry. An empty secret gives a message starting with the failure text.
        Calls withKey = new Calls();
        cloud.initSDKWithAppKey("app-key", "secret", withKey);
        Calls withoutSecret = new Calls();
        cloud.initSDKWithAppKey("app-key", "", withoutSecret);
        await(() -> withKey.calls.size() == 1 && withoutSecret.calls.size() == 1);
        assertEquals("SDK初始化成功", withKey.last());
        assertTrue(((String) withoutSecret.last()).startsWith("SDK初始化失败"));
    }

    @Test
    public void liveViewPlaysOnTheViewsSurfaceAndControlsThePlayer() throws Exception {
        // A fresh live play reports level 0 and three levels, where index 2 is level 2.
        ReadableMap live = (ReadableMap) play("D1").value;
        assertEquals(1, live.getInt("isSupportTalk"));
        assertTrue(live.getBoolean("isSupportPTZ"));
        assertEquals(0, live.getInt("level"));
        ReadableArray levels = live.getArray("levels");
        assertEquals(3, levels.size());
        assertEquals("高清", levels.getMap(2).getString("videoQualityName"));
        assertEquals(2, levels.getMap(2).getInt("videoLevel"));

        Calls calls = new Calls();
        cloud.openSound("live", calls);
        cloud.closeSound("live", calls);
        // openSound and closeSound each call back once, with true as the first argument.
        assertEquals(Arrays.asList(true, true), Arrays.asList(calls.calls.get(0)[0], calls.calls.get(1)[0]));
        Settled level = new Settled();
        cloud.setVideoLevel(2, level.promise);
        level.await();
        assertEquals(true, level.value);
        // After setVideoLevel(2) resolves true, the next play reports level 2, so the choice
        // carries over to later plays. Level 9 lies outside the three listed levels and resolves
        // false instead of rejecting.
        assertEquals(2, ((ReadableMap) play("D1").value).getInt("level"));
        Settled badLevel = new Settled();
        cloud.setVideoLevel(9, badLevel.promise);
        badLevel.await();
        assertEquals(false, badLevel.value);
        cloud.stopPlay(calls);
        assertEquals(true, calls.last());
        cloud.videoPlayerRelease("live");

        // With the shared PlayerManager's surface holder cleared, play rejects with an error map
        // whose message is ERROR_NO_SURFACE as a string.
        PlayerManager.getInstance().setSurfaceHolder(null);
        Settled noSurface = play("D1");
        assertEquals(String.valueOf(CloudVideoPlayer.ERROR_NO_SURFACE), ((ReadableMap) noSurface.error).getString("message"));
    }

    @Test
    public void recordsInTheRangeCanBePlayedBack() throws Exception {
        Settled found = new Settled();
        // Searching 10:30 to 12:00 yields two records split at 11:00: the first starts at the
        // range start and the last ends at the range end.
        cloud.searchRecordFileFromDevice("D2", 1, "", "2024-05-01 10:30:00", "2024-05-01 12:00:00", found.promise);
        found.await();
        ReadableArray records = (ReadableArray) found.value;
        assertEquals(2, records.size());
        ReadableMap first = records.getMap(0);
        assertEquals("2024-05-01 10:30:00", first.getString("startTime"));
        assertEquals("2024-05-01 11:00:00", first.getString("stopTime"));
        assertEquals("2024-05-01 12:00:00", records.getMap(1).getString("stopTime"));

        Settled played = new Settled();
        // A record map from the search is passed back unchanged to start playback; seek and rate
        // take time strings and a rate string.
        cloud.startPlaybackFromDevice(first, played.promise);
        played.await();
        assertEquals(true, played.value);
        cloud.seekPlayback("2024-05-01 10:45:00");
        Calls rate = new Calls();
        cloud.setPlaybackRate("2", rate);
        await(() -> !rate.calls.isEmpty());
        assertEquals(true, rate.last());
        Calls calls = new Calls();
        // video_back addresses the playback player, which only calls back once playback exists.
        cloud.openSound("video_back", calls);
        cloud.stopPlayback(calls);
        assertEquals(Arrays.asList(true, true), Arrays.asList(calls.calls.get(0)[0], calls.calls.get(1)[0]));

        Settled cloudRecords = new Settled();
        // The cloud search for 10:30 to 10:40 returns a record ending at 10:40, which is then
        // played back from the cloud.
        cloud.searchRecordFileFromCloud("D2", 1, "", "2024-05-01 10:30:00", "2024-05-01 10:40:00", cloudRecords.promise);
        cloudRecords.await();
        ReadableMap cloudRecord = ((ReadableArray) cloudRecords.value).getMap(0);
        assertEquals("2024-05-01 10:40:00", cloudRecord.getString("stopTime"));
        Settled cloudPlayed = new Settled();
        cloud.startPlaybackFromCloud(cloudRecord, cloudPlayed.promise);
        cloudPlayed.await();
        assertEquals(true, cloudPlayed.value);
        Settled cloudBackwards = new Settled();
        // A start later than the end rejects, with SEARCH_CLOUD_FILES_ERROR for the cloud search
        // and SEARCH_SD_FILES_ERROR for the device search.
        cloud.searchRecordFileFromCloud("D2", 1, "", "2024-05-01 12:00:00", "2024-05-01 10:00:00", cloudBackwards.promise);
        cloudBackwards.await();
        assertEquals("SEARCH_CLOUD_FILES_ERROR", cloudBackwards.code());
        Settled backwards = new Settled();
        cloud.searchRecordFileFromDevice("D2", 1, "", "2024-05-01 12:00:00", "2024-05-01 10:00:00", backwards.promise);
        backwards.await();
        assertEquals("SEARCH_SD_FILES_ERROR", backwards.code());
    }

    @Test
    public void captureAndLocalRecordLeaveTheirFiles() throws Exception {
        // Capture and recording need a live player, so play runs first.
        play("D3");
        File picture = new File(activity.getCacheDir(), "capture.jpg");
        Settled captured = new Settled();
        cloud.capturePicture(picture.getPath(), "live", captured.promise);
        captured.await();
        assertEquals(true, captured.value);
        assertTrue(picture.length() > 0);

        File video = new File(activity.getCacheDir(), "record.mp4");
        Settled recorded = new Settled();
        cloud.startLocalRecordWithPath("live", video.getPath(), recorded.promise);
        // The test waits for the file to appear, then sleeps 100 ms so that some data is written
        // before stopping. The start promise is awaited only after stopLocalRecord has called back
        // true.
        await(video::exists);
        Thread.sleep(100);
        Calls stopped = new Calls();
        cloud.stopLocalRecord("live", stopped);
        assertEquals(true, stopped.last());
        recorded.await();
        assertEquals(true, recorded.value);
        assertTrue(video.length() > 0);
    }

    @Test
    public void callsBeforeTheirPlayerOrWithoutADeviceSettleWithoutACrash() throws Exception {
        // No play runs here: capture resolves false right away, a playback sound request never
        // calls back, and an empty serial rejects.
        Settled captured = new Settled();
        cloud.capturePicture(new File(activity.getCacheDir(), "none.jpg").getPath(), "live", captured.promise);
        assertEquals(false, captured.value);
        Calls sound = new Calls();
        cloud.openSound("video_back", sound);
        assertTrue(sound.calls.isEmpty());
        assertEquals("GET_DEVICE_INFO_ERROR", play("").code());
    }

    @Test
    public void talkCallsBackAsItStartsAndStops() throws Exception {
        play("D4");
        Calls talk = new Calls();
        cloud.startVoiceTalk(talk);
        cloud.setVoiceTalkStatus("", true);
        Calls stop = new Calls();
        cloud.stopVoiceTalk(stop);
        // The talk callback is called twice, true first and then false, and the stop callback
        // receives true.
        assertEquals(Arrays.asList(true, false), Arrays.asList(talk.calls.get(0)[0], talk.calls.get(1)[0]));
        assertEquals(true, stop.last());
    }

    @Test
    public void filesAreListedByDateFolderAndRemoved() throws Exception {
        Settled folder = new Settled();
        // createdFolder resolves with the folder path for the date. The extra thumbs directory in
        // the cache is not listed, so the result is {"2024-05-01": [absolute path of a.jpg]}.
        cloud.createdFolder("2024-05-01", folder.promise);
        File file = new File((String) folder.value, "a.jpg");
        assertTrue(file.createNewFile());
        new File(activity.getCacheDir(), "thumbs").mkdir();

        Settled files = new Settled();
        cloud.getFiles(files.promise);
        ReadableMap byDate = (ReadableMap) files.value;
        assertEquals(1, byDate.toHashMap().size());
        assertEquals(List.of(file.getAbsolutePath()), byDate.getArray("2024-05-01").toArrayList());

        Settled removed = new Settled();
        // Removing an existing file resolves true and deletes it; removing it again resolves
        // false.
        cloud.removeFile(file.getPath(), removed.promise);
        assertEquals(true, removed.value);
        assertFalse(file.exists());
        Settled missing = new Settled();
        cloud.removeFile(file.getPath(), missing.promise);
        assertEquals(false, missing.value);
    }

    @Test
    public void orientationFollowsTheRequest() {
        // true requests landscape and false resets the request to unspecified.
        cloud.setOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        cloud.setOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void surfaceCallbacksReachJsAsEventsOfTheView() throws Exception {
        SurfaceHolder holder = view.surfaceView.getHolder();
        // The fake holder's callbacks are invoked by hand with created, changed (format 1, 640 by
        // 480) and destroyed. Exactly three events are expected, so the view registers one
        // callback, and each event is laid out as tag, name, payload.
        for (SurfaceHolder.Callback callback : shadowOf(view.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 1, 640, 480);
            callback.surfaceDestroyed(holder);
        }
        assertEquals(3, viewEvents.size());
        assertArrayEquals(new Object[]{VIEW_TAG, "onSurfaceCreated"}, Arrays.copyOf(viewEvents.get(0), 2));
        ReadableMap changed = (ReadableMap) viewEvents.get(1)[2];
        assertEquals("onSurfaceChanged", viewEvents.get(1)[1]);
        assertEquals(640, changed.getInt("width"));
        assertEquals(480, changed.getInt("height"));
        assertEquals(1, changed.getInt("format"));
        assertEquals("onSurfaceDestroyed", viewEvents.get(2)[1]);
        // An RCTSurfaceView made without the manager also emits, using its own id 12 as the tag.
        RCTSurfaceView plain = new RCTSurfaceView(reactContext);
        plain.setId(12);
        for (SurfaceHolder.Callback callback : shadowOf(plain).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(plain.getHolder());
        }
        assertArrayEquals(new Object[]{12, "onSurfaceCreated"}, Arrays.copyOf(viewEvents.get(3), 2));

        // Each surface event name is exported as a direct event whose registrationName is that
        // same name.
        Map<String, Object> types = viewManager("RCTSurfaceView").getExportedCustomDirectEventTypeConstants();
        for (String name : new String[]{"onSurfaceCreated", "onSurfaceChanged", "onSurfaceDestroyed"}) {
            assertEquals(Map.of("registrationName", name), types.get(name));
        }
    }
}

/*
 * Exercises fisheye correction on a started EZFecRealPlay. Each test opens a correction type,
 * drives it through touch calls, and reads the resulting window parameters back from the spied
 * player, using the private port array. setUp must run in this order: the SDK is initialised, the
 * stream is started, its player is swapped for a spy so later calls can be checked, and four
 * 1200×1000 surfaces are attached so touch pixels can be turned into picture fractions.
 */
package com.videogo.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doCallRealMethod;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.ez.player.EZFECMediaPlayer;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.ezdclog.EZDcLogManager;
import com.videogo.openapi.ConfigLoader;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.RuntimeEnvironment;

import testsupport.RnTest;

public class EZFecRealPlayTest extends RnTest {
    /**
     * Place type passed to every open; the first test shows that a place type of 0 opens nothing.
     */
    private static final int PLACE = 3;
    private EZFecRealPlay play;
    private EZFECMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        // Key and secret are non-empty, so initialisation reports success before any stream is
        // built.
        CloudOpenSDK.getInstance().initWithAccountInfo(RuntimeEnvironment.getApplication(), "key", "secret", "",
            mock(OnCommonCallBack.class));
        play = stream("D100");
        assertTrue(play.start());
        // Assigning the spy back routes the play's later player calls through it, which verify and
        // doReturn rely on.
        player = spy((EZFECMediaPlayer) play.mediaPlayer);
        play.mediaPlayer = player;
        SurfaceHolder[] holders = new SurfaceHolder[4];
        for (int i = 0; i < holders.length; i++) {
            holders[i] = mock(SurfaceHolder.class);
            // Every surface is 1200 wide and 1000 high, the sizes the drag tests divide touch
            // pixels by.
            when(holders[i].getSurfaceFrame()).thenReturn(new Rect(0, 0, 1200, 1000));
        }
        play.setSurfaceHolds(holders);
    }

    /**
     * Builds an unstarted play for camera 1 of the given serial with a default play config.
     */
    private static EZFecRealPlay stream(String serial) {
        EZStreamParamHelp helper = new EZStreamParamHelp();
        helper.deviceSerial = serial;
        helper.cameraNo = 1;
        return new EZFecRealPlay(helper, new ConfigLoader.PlayConfig());
    }

    private int[] ports() throws Exception {
        // fecSubPorts is private, so it is read by reflection; index i holds window i's port, and
        // -1 marks a window with no port.
        Field field = EZFecRealPlay.class.getDeclaredField("fecSubPorts");
        field.setAccessible(true);
        return (int[]) field.get(play);
    }

    /**
     * Window centre as {x, y} fractions of the picture, read from the port behind that window.
     */
    private float[] centre(int window) throws Exception {
        EZFECMediaPlayer.EZPTZParam ptz = player.getParamFEC(ports()[window]).ptzParam;
        return new float[]{ptz.x, ptz.y};
    }

    @Test
    public void correctionTypesOpenTheirWindowsAndCloseDestroysThem() throws Exception {
        assertFalse(play.isOpen());
        play.openFecCorrect(0, PLACE, false);
        // Type 0 gives four windows, one per quadrant, in the order top-left, top-right,
        // bottom-right, bottom-left.
        float[][] expected = {{0.3f, 0.3f}, {0.7f, 0.3f}, {0.7f, 0.7f}, {0.3f, 0.7f}};
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(expected[i], centre(i), 1e-4f);
            assertTrue(play.isFecPtz(i));
        }
        // Indices outside 0 to 3 are not PTZ windows.
        assertFalse(play.isFecPtz(4) || play.isFecPtz(-1));
        assertTrue(play.isOpen() && play.isFecDraggable() && play.isFecScalable());
        // Copied now, because the next open replaces the ports held in the array.
        int[] typeZeroPorts = Arrays.copyOf(ports(), 4);

        play.openFecCorrect(1, PLACE, false);
        // Type 1 uses only the first slot, and switching type destroys all four type-0 ports.
        assertTrue(ports()[0] != -1 && ports()[1] == -1);
        for (int port : typeZeroPorts) {
            assertNull(player.getParamFEC(port));
        }
        assertFalse(play.isFecPtz(0));
        assertTrue(play.isFecDraggable() && !play.isFecScalable() && !play.isFecScalable(0));

        // A negative type closes correction; a place type of 0 then opens nothing.
        play.openFecCorrect(-1, PLACE, false);
        assertFalse(play.isOpen() || play.isFecDraggable());
        play.openFecCorrect(2, 0, false);
        assertFalse(play.isOpen());

        play.openFecCorrect(2, PLACE, false);
        int port = ports()[0];
        // Closing with true destroys the port, so its parameters are gone.
        play.closeFecCorrect(true);
        assertNull(player.getParamFEC(port));
        assertFalse(play.isOpen());
    }

    @Test
    public void correctionOpensAgainAfterAFailedOpenOrARestart() throws Exception {
        // The first create fails, so correction stays closed; once the real create is restored,
        // opening again succeeds.
        doReturn(-1).when(player).createFEC(PLACE, 1);
        play.openFecCorrect(1, PLACE, false);
        assertFalse(play.isOpen());
        doCallRealMethod().when(player).createFEC(PLACE, 1);
        play.openFecCorrect(1, PLACE, true);
        assertTrue(play.isOpen());

        // Release and start build a new player rather than the spy, which is why the port is
        // looked up on play.mediaPlayer.
        play.release();
        assertTrue(play.start());
        play.openFecCorrect(1, PLACE, true);
        assertNotNull(((EZFECMediaPlayer) play.mediaPlayer).getParamFEC(ports()[0]));
    }

    @Test
    public void typeZeroDragMovesAWindowThatStaysMovedAndPinchZooms() throws Exception {
        play.openFecCorrect(0, PLACE, false);
        // On a 1200×1000 surface, (360, 300) is (0.3, 0.3), the window's own centre; moving to
        // (600, 450), which is (0.5, 0.45), shifts the centre by (0.2, 0.15) to (0.5, 0.45).
        play.onFecTouchDown(0, 360, 300);
        play.onFecTouchMove(0, 600, 450);
        assertArrayEquals(new float[]{0.5f, 0.45f}, centre(0), 1e-4f);
        // A second move in the same touch leaves the centre where the first move put it.
        play.onFecTouchMove(0, 660, 500);
        assertArrayEquals(new float[]{0.5f, 0.45f}, centre(0), 1e-4f);

        // Closing with false and reopening with true brings back the moved centre.
        play.closeFecCorrect(false);
        play.openFecCorrect(0, PLACE, true);
        assertArrayEquals(new float[]{0.5f, 0.45f}, centre(0), 1e-4f);

        // Each pinch starts afresh: a scale of 2 against a limit of 4 gives zoom 0.25, and a new
        // pinch at 1.5 gives 0.5.
        play.onFecTouchStartScale(1, 100);
        play.onFecTouchScale(1, 2f, 4f);
        assertEquals(0.25f, player.getParamFEC(ports()[1]).zoom, 1e-4f);
        play.onFecTouchStartScale(1, 100);
        play.onFecTouchScale(1, 1.5f, 4f);
        assertEquals(0.5f, player.getParamFEC(ports()[1]).zoom, 1e-4f);
    }

    @Test
    public void wideScanDragShiftsTheOffsetByItsShareOf360() throws Exception {
        play.openFecCorrect(2, PLACE, false);
        // Drops the calls made while opening, so the refresh check counts only the drag.
        clearInvocations(player);
        // A 300-pixel drag across the 1200-pixel width is a quarter of it, so the offset moves by
        // 90 of 360 degrees, and the picture is redrawn once.
        play.onFecTouchDown(0, 100, 500);
        play.onFecTouchMove(0, 400, 500);
        assertEquals(90f, player.getParamFEC(ports()[0]).wideScanOffset, 1e-4f);
        verify(player).refreshPlay();
    }

    @Test
    public void playEventsSendTheirMessagesAndAFailureIsLoggedOnce() {
        // Spied so the messages the play sends can be checked.
        EZFecRealPlay events = spy(stream("D101"));
        events.start();
        verify(events).sendMessage(102, 0, null);
        events.handleVideoSizeChange(1920, 1080);
        verify(events).sendMessage(134, 0, "1920:1080");
        events.handlePlayFinished();
        verify(events).sendMessage(133, 0, null);

        EZFecRealPlay failing = spy(stream("D102"));
        failing.createEZMediaPlayer();
        EZDcLogManager dcLog = mock(EZDcLogManager.class);
        // The static mock is scoped to the try block, so getInstance returns the mock log manager
        // only inside it.
        try (MockedStatic<EZDcLogManager> manager = mockStatic(EZDcLogManager.class)) {
            manager.when(EZDcLogManager::getInstance).thenReturn(dcLog);
            // Error 400037 submits nothing to the log.
            failing.handlePlayerFailed(new ErrorInfo(400037));
            verify(dcLog, times(0)).submit(any());
            // After two failures, the log is submitted once and keeps the first error code,
            // 400001, which message 103 also carries.
            failing.handlePlayerFailed(new ErrorInfo(400001));
            failing.handlePlayerFailed(new ErrorInfo(400002));
            verify(failing).sendMessage(eq(103), eq(400001), any(ErrorInfo.class));
            verify(dcLog, times(1)).submit(failing.getEZLogStreamClientParams());
            assertEquals(400001, failing.getEZLogStreamClientParams().errCd);
        }
    }
}

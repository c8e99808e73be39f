/*
 * Checks how ExternalEventModule reacts to events sent from JavaScript, where the pair of source
 * name and event name picks the action. The actions are starting SubActivity with the event map as
 * launch options, opening this app's settings page, finishing the sub screen while posting a
 * device event, and storing a run status that InitialPropsModule reports later. The module comes
 * from the shared RnTest helpers, and started intents are read from the Robolectric application
 * shadow.
 */
package com.miveza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.JavaOnlyMap;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.RnTest;

public class ExternalEventModuleTest extends RnTest {
    private ExternalEventModule events;

    @Before
    public void setUp() throws Exception {
        events = module("ExternalEventModule");
    }

    /**
     * getNextStartedActivity takes intents off the shadow application's queue, so each call
     * returns the next intent not yet read and null once none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void routeStartsTheSubScreenWithTheDataAsInitialProps() throws Exception {
        events.emitEventToNative("miveza", "route", JavaOnlyMap.of("token", "abc", "page", 2.0));
        Intent intent = nextStarted();
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is only built, not created, so the delegate is made by calling
        // createReactActivityDelegate through reflection. setIntent first makes the routing intent
        // the one the delegate reads.
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, intent).get();
        sub.setIntent(intent);
        Method create = SubActivity.class.getDeclaredMethod("createReactActivityDelegate");
        // getLaunchOptions is not public, so it is opened with setAccessible; for example the map
        // token "abc", page 2.0 comes back as a Bundle with a String and a double.
        Method launchOptions = ReactActivityDelegate.class.getDeclaredMethod("getLaunchOptions");
        launchOptions.setAccessible(true);
        Bundle props = (Bundle) launchOptions.invoke(create.invoke(sub));
        assertEquals("abc", props.getString("token"));
        assertEquals(2.0, props.getDouble("page"), 0);
    }

    @Test
    public void clearOpensThisAppsSettings() {
        events.emitEventToNative("miveza", "clear", new JavaOnlyMap());
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.miveza", intent.getDataString());
    }

    @Test
    public void subAppExitClosesTheSubScreenAndTellsTheMainApp() {
        // The first route opens the sub screen, and resuming it makes it the current activity that
        // the later luban event acts on.
        events.emitEventToNative("miveza", "route", new JavaOnlyMap());
        SubActivity sub = Robolectric.buildActivity(SubActivity.class).get();
        resume(sub);
        // Emitted names differ from the sent ones: a luban route gives luban_exit, while template
        // tokenInvalid gives luban_tokenInvalid and leaves the main activity running.
        events.emitEventToNative("luban", "route", new JavaOnlyMap());
        assertTrue(sub.isFinishing());
        assertArrayEquals(new Object[]{"luabn_run_state", "luban_exit"}, deviceEvents.get(0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        resume(main);
        events.emitEventToNative("template", "tokenInvalid", new JavaOnlyMap());
        assertFalse(main.isFinishing());
        assertArrayEquals(new Object[]{"luabn_run_state", "luban_tokenInvalid"}, deviceEvents.get(1));
    }

    @Test
    public void runStatusIsReadOnceAfterItIsStored() throws Exception {
        resume(Robolectric.buildActivity(Activity.class).setup().get());
        InitialPropsModule props = module("InitialPropsModule");
        // The status reads failed before the luban_run_status event, success on the first read
        // after it and failed on the next read, so one read uses up the stored value.
        String[] expected = {"failed", "success", "failed"};
        for (int i = 0; i < expected.length; i++) {
            if (i == 1) {
                events.emitEventToNative("luban", "luban_run_status", new JavaOnlyMap());
            }
            Settled status = new Settled();
            props.getPropsWithMethod("luban_run_status", status.promise);
            assertEquals(expected[i], status.value);
        }
    }
}

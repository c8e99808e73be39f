/*
 * Base class for tests that need a React context without a JS engine. Before each test, a mocked
 * bridge instance is attached whose event emitters append to deviceEvents and viewEvents and whose
 * queue threads are mocks. Subclasses then take modules and view managers from the application's
 * own package list by reflection, and wait on work posted to the main looper with await, which
 * also backs Settled. JUnit runs this @Before ahead of a subclass's own, so reactContext is ready
 * in their setup.
 */
package testsupport;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Does React Native's part for a test: a React context whose JS side records what is sent to it,
 * modules and view managers taken by name from MainApplication's packages, and promises that
 * record how they settle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook.react.bridge", shadows = {
    NativeBridgeShadows.ShadowReactBridge.class, NativeBridgeShadows.ShadowReadableNativeMap.class,
    NativeBridgeShadows.ShadowWritableNativeMap.class, NativeBridgeShadows.ShadowReadableNativeArray.class,
    NativeBridgeShadows.ShadowWritableNativeArray.class})
public abstract class RnTest {
    /** Device events sent to JS: {name, data}. */
    protected final List<Object[]> deviceEvents = new ArrayList<>();
    /** Direct view events sent to JS: {viewId, name, data}. */
    protected final List<Object[]> viewEvents = new ArrayList<>();
    // A fresh context is built for each test, and JUnit also makes a new instance per test, so the
    // event lists start empty.
    protected ReactApplicationContext reactContext;

    @Before
    public void setUpReactNative() {
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The instance is a mock, so any call not stubbed here returns Mockito's defaults.
        CatalystInstance instance = mock(CatalystInstance.class);
        ReactQueueConfiguration queues = mock(ReactQueueConfiguration.class);
        // Mocked queue threads accept posted work but run none of it.
        when(queues.getUIQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(queues.getNativeModulesQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(queues.getJSQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(instance.getReactQueueConfiguration()).thenReturn(queues);
        // The emitter's one method takes a name and data, so the lambda records each device event
        // in the order sent.
        when(instance.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class))
                .thenReturn((name, data) -> deviceEvents.add(new Object[]{name, data}));
        when(instance.getJSModule(RCTEventEmitter.class)).thenReturn(new RCTEventEmitter() {
            @Override public void receiveEvent(int id, String name, com.facebook.react.bridge.WritableMap data) {
                viewEvents.add(new Object[]{id, name, data});
            }

            // Touch batches are dropped; only receiveEvent is recorded.
            @Override public void receiveTouches(String name, com.facebook.react.bridge.WritableArray touches,
                                                 com.facebook.react.bridge.WritableArray changed) {
            }
        });
        // Stubbing has to come first, because attaching reads the instance's queue configuration.
        reactContext.initializeWithInstance(instance);
    }

    /** MainApplication's packages, as its ReactNativeHost lists them. */
    protected static List<ReactPackage> packages() throws Exception {
        ReactNativeHost host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        // getPackages is protected on ReactNativeHost, so it is called reflectively; the cast
        // above needs the test application to implement ReactApplication.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<ReactPackage> packages = (List<ReactPackage>) getPackages.invoke(host);
        return packages;
    }

    /** The module of that name, as React Native would take it from the packages. */
    @SuppressWarnings("unchecked")
    protected <T extends NativeModule> T module(String name) throws Exception {
        for (ReactPackage reactPackage : packages()) {
            // Each package is asked by name first; the first package in list order that has the
            // module wins.
            NativeModule module = reactPackage.getModule(name, reactContext);
            if (module != null) {
                return (T) module;
            }
            // Packages other than TurboReactPackage are also searched by the names of the modules
            // they create; Turbo packages are matched only through getModule.
            if (!(reactPackage instanceof com.facebook.react.TurboReactPackage)) {
                for (NativeModule candidate : reactPackage.createNativeModules(reactContext)) {
                    if (candidate.getName().equals(name)) {
                        return (T) candidate;
                    }
                }
            }
        }
        // Null when no package has a module of that name.
        return null;
    }

    /** The view manager of that name, asked for by name where a package can, as React Native does. */
    @SuppressWarnings("unchecked")
    protected <T extends ViewManager<?, ?>> T viewManager(String name) throws Exception {
        for (ReactPackage reactPackage : packages()) {
            // On-demand packages are asked only by name; when one returns null, the search moves
            // to the next package without listing its managers.
            if (reactPackage instanceof ViewManagerOnDemandReactPackage) {
                ViewManager<?, ?> manager = ((ViewManagerOnDemandReactPackage) reactPackage).createViewManager(reactContext, name);
                if (manager != null) {
                    return (T) manager;
                }
                continue;
            }
            // Other packages list all their managers, which are matched by getName.
            for (ViewManager<?, ?> manager : reactPackage.createViewManagers(reactContext)) {
                if (manager.getName().equals(name)) {
                    return (T) manager;
                }
            }
        }
        return null;
    }

    /** Makes the activity the one React Native sees as current. */
    protected void resume(Activity activity) {
        reactContext.onHostResume(activity);
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, ten seconds from the call.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper is idled before each check, so posted tasks run even when the condition
            // already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives other threads time to make progress between checks.
            Thread.sleep(10);
        }
    }

    /** A promise that records how it settles. */
    public static final class Settled {
        /**
         * Volatile because the promise may settle on another thread while await polls from the
         * test thread.
         */
        public volatile Object value;
        public volatile Object error;
        public volatile boolean done;
        /**
         * Resolving with no argument leaves value null; either outcome sets done, which await
         * waits for.
         */
        public final Promise promise = new PromiseImpl(args -> {
            value = args.length > 0 ? args[0] : null;
            done = true;
        }, args -> {
            // A rejection's first argument is kept as the error.
            error = args[0];
            done = true;
        });

        /** The rejection's code. */
        public String code() {
            // Expects the error to be a readable map with a code entry; if the promise never
            // rejected, error is null and this throws a NullPointerException.
            return ((com.facebook.react.bridge.ReadableMap) error).getString("code");
        }

        /**
         * Runs the main looper until the promise settles, for up to ten seconds.
         */
        public void await() throws InterruptedException {
            RnTest.await(() -> done);
        }
    }

    /** A callback that records its arguments. */
    public static final class Calls implements Callback {
        /**
         * Each entry is one invocation's argument array, in call order.
         */
        public final List<Object[]> calls = new ArrayList<>();

        /**
         * Synchronized together with last, so a callback on another thread and a read from the
         * test thread do not interleave.
         */
        @Override
        public synchronized void invoke(Object... args) {
            calls.add(args);
        }

        public synchronized Object last() {
            // Returns the first argument of the latest call, and throws IndexOutOfBoundsException
            // when there has been no call.
            return calls.get(calls.size() - 1)[0];
        }
    }
}

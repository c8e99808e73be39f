/*
 * Exercises the launch flow. On a first launch LaunchActivity shows a ConfirmDialog with agreement
 * text and two links; confirming stores agreement_accepted and starts MainActivity, while
 * cancelling ends the process. A later launch skips the dialog, shows the boot splash and moves
 * on. Each link starts WebViewActivity with a url extra, and the last test checks that the React
 * host resolves every listed native module and the surface view manager by name.
 */
package com.miveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zoontek.rnbootsplash.RNBootSplashDialog;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.RnTest;

public class LaunchActivityTest extends RnTest {

    /**
     * Drives LaunchActivity through create, start and resume and returns the dialog it showed.
     * This holds only while no agreement flag is stored, which is the case at the start of each
     * test because Robolectric resets preferences between tests.
     */
    private static ConfirmDialog launchAndGetDialog() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertTrue(dialog.isShowing());
        return (ConfirmDialog) dialog;
    }

    /**
     * Casts the found view to TextView, so the id must belong to a text view inside the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchAsksForAgreementAndSecondLaunchGoesStraightOn() {
        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("温馨提示", text(dialog, R.id.dialog_title));
        assertTrue(text(dialog, R.id.dialog_message).startsWith("欢迎使用示例工作台"));
        assertEquals("取消", text(dialog, R.id.dialog_cancel));
        assertEquals("同意", text(dialog, R.id.dialog_confirm));

        // Confirming hides the dialog, writes the flag into the activity's own preferences
        // (getPreferences), starts MainActivity and finishes the launch screen.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(first.getPreferences(Context.MODE_PRIVATE).getBoolean("agreement_accepted", false));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The second launch finds the stored flag and shows no dialog. The main looper is idled so
        // that posted splash work runs before the latest dialog is checked against BootTheme.
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof RNBootSplashDialog);
        assertEquals(R.style.BootTheme, ((ContextThemeWrapper) splash.getContext()).getThemeResId());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void eachLinkOpensItsPageInTheWebView() {
        ConfirmDialog dialog = launchAndGetDialog();
        TextView message = dialog.findViewById(R.id.dialog_message);
        Spanned text = (Spanned) message.getText();
        // Spans are matched to the expected words and URLs by index, so the order that getSpans
        // returns must follow the order of the links in the text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] words = {"隐私政策", "软件承诺书"};
        String[] urls = {"https://app.example/privacy.html", "https://app.example/promise.html"};
        for (int i = 0; i < links.length; i++) {
            assertEquals(words[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(message);
            // The intent is read from the application shadow, not the activity's, because the
            // click is made on the message view rather than through the activity.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            // The WebView is expected to be the first child of the content frame, so
            // WebViewActivity has to set it directly as its content view.
            WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(urls[i], shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void cancelDismissesTheDialogAndEndsTheProcess() {
        ConfirmDialog dialog = launchAndGetDialog();
        Button cancel = dialog.findViewById(R.id.dialog_cancel);
        // A temporary SecurityManager turns System.exit into a SecurityException carrying the
        // status, for example exit(1) becomes "exit 1", so the test JVM keeps running. Because
        // checkPermission allows everything else, only exit is blocked. The finally block puts the
        // previous manager back for later tests.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override public void checkPermission(Permission perm) {
            }
        });
        try {
            cancel.performClick();
            fail("the process did not end");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The dialog is checked after the exception, which shows it was dismissed before exit was
        // called.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hostServesEachModuleAndViewManagerByName() throws Exception {
        // Each name must resolve to a module whose getName returns that same name.
        String[] names = {"RNBootSplash", "ExternalEventModule", "InitialPropsModule", "ImagePicker",
            "ReactNativeHikCloudopen", "ReactNativeFace", "AliyunOSS"};
        for (String name : names) {
            assertNotNull(name, module(name));
            assertEquals(name, module(name).getName());
        }
        assertNotNull(viewManager("RCTSurfaceView"));
    }
}

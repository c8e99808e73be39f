/*
 * Tests the OSS upload module against a local OssServer that serves a temporary folder, where each
 * subfolder of the root is a bucket: photos exists and videos does not. init passes a token expiry
 * a chosen number of seconds ahead. The tests cover client creation depending on that expiry, and
 * uploads from a path, a file URI and a content URI with progress events. They also cover
 * rejection codes, logged bucket info, a signed preview URL, the log switch and multiply. The
 * server is closed after each test.
 */
package com.renbelix.reactnativeosssdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.facebook.react.bridge.ReadableMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import ossserver.OssServer;
import testsupport.RnTest;

public class AliyunOSSModuleTest extends RnTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private OssServer server;
    private AliyunOSSModule oss;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("oss");
        new File(root, "photos").mkdir();
        // Port 0 lets the server take a free port; endpoint() supplies the URL the module uses.
        server = new OssServer(root.toPath(), 0);
        oss = module("AliyunOSS");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        resume(activity);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Formats now plus the given seconds in UTC, with no zone suffix; for example 3600 gives the
     * time one hour from now.
     */
    private static String expiresIn(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + seconds * 1000));
    }

    /**
     * Returns without waiting, since initSDK settles before it returns, as the immediate done
     * check below relies on.
     */
    private Settled init(long seconds) throws Exception {
        Settled init = new Settled();
        oss.initSDK("token", "id", "secret", server.endpoint(), expiresIn(seconds), init.promise);
        return init;
    }

    @Test
    public void initMakesAClientOnlyForATokenThatStaysValid() throws Exception {
        Settled valid = init(3600);
        OSSClient client = oss.getClient();
        assertNotNull(client);
        assertTrue(valid.done && valid.error == null);

        // An expiry 200 s ahead is rejected as expired and the earlier client stays, while 3600 s
        // is accepted, so the cut-off lies between the two.
        Settled expiring = init(200);
        assertEquals("Token 已过期", ((ReadableMap) expiring.error).getString("message"));
        assertSame(client, oss.getClient());
        // An expiry that cannot be parsed throws ParseException out of initSDK instead of
        // rejecting the promise.
        assertThrows(ParseException.class, () -> oss.initSDK("token", "id", "secret", server.endpoint(), "tomorrow", new Settled().promise));
    }

    @Test
    public void uploadPutsTheBytesOnTheServerWithProgress() throws Exception {
        init(3600);
        File file = folder.newFile("note.txt");
        Files.write(file.toPath(), "hello oss".getBytes(StandardCharsets.UTF_8));

        Settled upload = new Settled();
        // Bucket photos and key notes/note.txt land at oss/photos/notes/note.txt under the temp
        // root. "hello oss" is 9 bytes, so the last uploadProgress event reports 9 of 9 as
        // strings.
        oss.asyncUploadFile("photos", "notes/note.txt", file.getPath(), "text/plain", upload.promise);
        upload.await();
        assertNull(upload.error);
        ReadableMap result = (ReadableMap) upload.value;
        assertEquals("photos", result.getString("bucket"));
        assertEquals("notes/note.txt", result.getString("fileName"));
        assertArrayEquals("hello oss".getBytes(StandardCharsets.UTF_8),
            Files.readAllBytes(folder.getRoot().toPath().resolve("oss/photos/notes/note.txt")));
        Object[] last = deviceEvents.get(deviceEvents.size() - 1);
        assertEquals("uploadProgress", last[0]);
        assertEquals("9", ((ReadableMap) last[1]).getString("totalSize"));
        assertEquals("9", ((ReadableMap) last[1]).getString("currentSize"));

        Uri content = Uri.parse("content://media/external/file/5");
        // The content URI is read through the shadow content resolver, which serves the two
        // registered bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(new byte[]{4, 2}));
        Settled fromContent = new Settled();
        oss.asyncUploadFile("photos", "five.bin", content.toString(), "application/octet-stream", fromContent.promise);
        fromContent.await();
        assertArrayEquals(new byte[]{4, 2}, Files.readAllBytes(folder.getRoot().toPath().resolve("oss/photos/five.bin")));
    }

    @Test
    public void uploadOfAMissingFileOrToAMissingBucketRejects() throws Exception {
        init(3600);
        Settled missingFile = new Settled();
        oss.asyncUploadFile("photos", "x.txt", new File(folder.getRoot(), "none.txt").getPath(), "text/plain", missingFile.promise);
        missingFile.await();
        assertEquals("ClientException", missingFile.code());

        File file = folder.newFile("note.txt");
        Files.write(file.toPath(), new byte[]{1});
        Settled missingBucket = new Settled();
        oss.asyncUploadFile("videos", "note.txt", "file://" + file.getPath(), "text/plain", missingBucket.promise);
        missingBucket.await();
        assertEquals("NoSuchBucket", missingBucket.code());
    }

    @Test
    public void bucketInfoPreviewUrlLogAndMultiply() throws Exception {
        init(3600);
        // Bucket info is only logged: success logs "code: 200" under tag i and a missing bucket
        // logs NoSuchBucket under ErrorCode, so the test polls until both entries appear.
        oss.asyncGetBucketInfo("photos");
        oss.asyncGetBucketInfo("videos");
        await(() -> !ShadowLog.getLogsForTag("i").isEmpty() && !ShadowLog.getLogsForTag("ErrorCode").isEmpty());
        assertEquals("code: 200", ShadowLog.getLogsForTag("i").get(0).msg);
        assertEquals("NoSuchBucket", ShadowLog.getLogsForTag("ErrorCode").get(0).msg);

        // The preview URL is logged under tag image url and has the form endpoint/bucket/key with
        // a Signature query parameter.
        oss.buildPreviewUrl("photos", "notes/note.txt");
        String url = ShadowLog.getLogsForTag("image url").get(0).msg;
        assertTrue(url, url.startsWith(server.endpoint() + "/photos/notes/note.txt?") && url.contains("Signature="));

        oss.enableLog();
        assertTrue(OSSLog.isEnableLog());
        Settled product = new Settled();
        // 6 times 7 resolves to 42.0 as a double.
        oss.multiply(6, 7, product.promise);
        assertEquals(42.0, product.value);
    }
}

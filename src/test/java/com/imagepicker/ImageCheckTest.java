/*
 * Checks ImagePickerModule.analyzeImage against PNG images drawn in the test: one flat colour, one
 * of random noise, one smooth gradient, and a uri with no file behind it. Each image is painted
 * pixel by pixel, saved in the app cache and passed in as a file uri. The promise settles before
 * analyzeImage returns, so the helper reads its value at once.
 */
package com.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.RnTest;

public class ImageCheckTest extends RnTest {
    /**
     * Gives the colour of the pixel at (x, y), so each test image is described by one lambda.
     */
    private interface Paint {
        int color(int x, int y);
    }

    private static String image(String name, Paint paint) throws Exception {
        // ARGB_8888 stores every colour passed to setPixel exactly before compression.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                bitmap.setPixel(x, y, paint.color(x, y));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the file keeps every painted pixel; the quality argument has no
            // effect on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private ReadableMap analyze(ImagePickerModule picker, String uri) {
        Settled check = new Settled();
        // The numbers are doubles, the way JS numbers arrive; the module reads sampleRate with
        // getInt, which gives 2.
        picker.analyzeImage(uri, JavaOnlyMap.of("threshold", 0.1, "sampleRate", 2.0), check.promise);
        return (ReadableMap) check.value;
    }

    @Test
    public void pureColourAndSharpnessAreToldApart() throws Exception {
        ImagePickerModule picker = module("ImagePicker");
        // A fixed seed makes the noise image the same on every run.
        Random random = new Random(7);
        ReadableMap plain = analyze(picker, image("plain.png", (x, y) -> Color.rgb(30, 144, 255)));
        ReadableMap busy = analyze(picker, image("busy.png", (x, y) -> Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256))));
        // A grey ramp across x: the values run from 0 to 238 in steps of 2 and are equal down each
        // column, so neighbouring pixels barely differ.
        ReadableMap blurred = analyze(picker, image("blurred.png", (x, y) -> Color.rgb(x * 2, x * 2, x * 2)));

        assertTrue(plain.getBoolean("isPureColor"));
        assertTrue(plain.getString("description").startsWith("threshold:0.00"));
        assertFalse(busy.getBoolean("isPureColor"));
        assertTrue(busy.getDouble("sharpness") > 100 * blurred.getDouble("sharpness"));

        // A file uri with no file behind it still resolves rather than rejecting.
        ReadableMap missing = analyze(picker, "file:///nowhere/missing.png");
        assertFalse(missing.getBoolean("isPureColor"));
        assertEquals(0, missing.getDouble("sharpness"), 0);
    }
}

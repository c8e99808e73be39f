/*
 * Decodes an image URI into a downsampled bitmap and scores it in two ways: measureSharpness
 * returns the variance of the OpenCV Laplacian of its grayscale copy, and analyze decides whether
 * the central area is close to one color. Both paths share decodeSampledBitmap, which reads the
 * URI once for bounds and again for pixels. The color check walks the same sampled pixels twice,
 * first for the mean color and a histogram of quantized colors, then for distances from that mean,
 * and folds the statistics into a Result.
 */
package com.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.imgproc.Imgproc;

public abstract class ColorAnalyzer {

    static {
        // Runs when the class is first initialized, so OpenCV's native code is loaded before any
        // Mat is built; if the library cannot be loaded, class initialization fails.
        System.loadLibrary("opencv_java4");
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * For 4000x3000 against 1024x1024 the halves are 2000 and 1500; at 1 both reach 1024, so it
     * doubles to 2; at 2 they are 1000 and 750, so the loop stops and 2 is returned, decoding to
     * 2000x1500. Images no larger than the request keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Higher variance means stronger edges. Returns 0 when decoding yields no bitmap or any step
     * throws, the same value a perfectly flat image gives.
     */
    public static double measureSharpness(Context context, Uri imageUri, double threshold) {
        Mat source = new Mat();
        try {
            // 快速解码图片
            Bitmap bitmap = decodeSampledBitmap(context, imageUri);
            if (bitmap == null) {
                Log.w("ImagePickerModuleImpl", "没能获取到图片");
                return 0;
            }
            // 将Bitmap转换为Mat
            Utils.bitmapToMat(bitmap, source);
            // 1. 灰度化
            Mat gray = new Mat();
            Imgproc.cvtColor(source, gray, Imgproc.COLOR_RGBA2GRAY);
            // 2. Laplacian算子检测边缘
            Mat laplacian = new Mat();
            // A 64-bit float depth keeps negative Laplacian responses, which an 8-bit unsigned
            // output would clip to zero.
            Imgproc.Laplacian(gray, laplacian, CvType.CV_64F);
            // 3. 计算标准差（MAT_STD）
            MatOfDouble mean = new MatOfDouble();
            MatOfDouble stddev = new MatOfDouble();
            // meanStdDev fills one value per channel; the gray image has one, so stddev.get(0,
            // 0)[0] is its standard deviation, and squaring it gives the variance, e.g. 12 becomes
            // 144.
            Core.meanStdDev(laplacian, mean, stddev);
            // 4. 根据标准差计算方差（MAT_VAR）
            double variance = Math.pow(stddev.get(0, 0)[0], 2);

            Log.w("ImagePickerModuleImpl", "当前的清晰度为 " + variance);
            Log.w("ImagePickerModuleImpl", "当前的清晰度为 " + String.format(Locale.CHINA, "%.2f", variance));

            // 5. 释放bitmap
            bitmap.recycle();

            // 6. 释放Mat对象
            source.release();
            gray.release();
            laplacian.release();
            mean.release();
            stddev.release();

            return variance;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("ImagePickerModuleImpl", e.getMessage());
        }
        return 0;
    }

    /**
     * The first decode with inJustDecodeBounds only fills outWidth and outHeight and consumes the
     * stream, so it is closed and the URI reopened for the real decode. Throws if the first open
     * yields null; the second decode may still return null.
     */
    private static Bitmap decodeSampledBitmap(Context context, Uri imageUri) throws Exception {
        InputStream is = context.getContentResolver().openInputStream(imageUri);
        if (is == null) {
            throw new Exception("Failed to open input stream from URI");
        }

        // 首先只解码图片边界
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        // 计算采样率
        options.inSampleSize = calculateInSampleSize(options, 1024, 1024); // 限制为1024x1024

        // 使用计算后的采样率重新解码
        options.inJustDecodeBounds = false;
        is = context.getContentResolver().openInputStream(imageUri);
        Bitmap sampledBitmap = BitmapFactory.decodeStream(is, null, options);
        if (is != null) {
            is.close();
        }

        return sampledBitmap;
    }

    // 每个通道量化为6级，组合成0~215的颜色编号
    private static int quantizeColor(int red, int green, int blue) {
        // Integer division by 43 maps 0..255 to levels 0..5, and the levels are combined in base
        // 6, giving 0..215: for (255, 128, 0) that is 5*36 + 2*6 + 0 = 192.
        int step = 43;
        int qRed = (red / step) * 36;
        int qGreen = (green / step) * 6;
        int qBlue = (blue / step);
        return qRed + qGreen + qBlue;
    }

    /**
     * Any failure, including a null bitmap, returns the default Result with isPureColor false and
     * an empty description. sampleRate is the pixel step along both axes, and threshold is
     * compared with the log2-scaled score.
     */
    public static Result analyze(Context context, Uri imageUri, float threshold, int sampleRate) {

        Result result = new Result(false, "");

        try {

            Bitmap sampledBitmap = decodeSampledBitmap(context, imageUri);
            if (sampledBitmap == null) return result;
            result = analyzeBitmap(sampledBitmap, threshold, sampleRate);

            // 释放bitmap
            sampledBitmap.recycle();

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Result analyzeBitmap(Bitmap bitmap, float threshold, int sampleRate) {
        Result result = new Result(false, "");
        if (bitmap == null || bitmap.isRecycled()) return result;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) return result;

        // 创建颜色计数Map
        Map<Integer, Integer> colorCount = new HashMap<>();
        long totalR = 0, totalG = 0, totalB = 0;
        int sampleCount = 0;

        // 计算中心化范围
        double centerRatio = 0.8;
        // Only the central 80% of each side is sampled. For width 1000: regionWidth 800, startX
        // 100, endX 900, so x runs 100, 100 + sampleRate, and so on below 900.
        int regionWidth = (int) (width * centerRatio);
        int regionHeight = (int) (height * centerRatio);
        int startX = (width - regionWidth) / 2;
        int endX = startX + regionWidth;
        int startY = (height - regionHeight) / 2;
        int endY = startY + regionHeight;

        // 第一次遍历：收集颜色统计信息
        for (int y = startY; y < endY; y += sampleRate) {
            // Both passes must use the same bounds and step, because the second pass divides its
            // sums by the sampleCount counted here.
            for (int x = startX; x < endX; x += sampleRate) {
                int pixel = bitmap.getPixel(x, y);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);

                totalR += red;
                totalG += green;
                totalB += blue;
                sampleCount++;

                int quantizedColor = quantizeColor(red, green, blue);
                Integer count = colorCount.get(quantizedColor);
                if (count == null) {
                    colorCount.put(quantizedColor, 1);
                } else {
                    colorCount.put(quantizedColor, count + 1);
                }
            }
        }

        // 计算基准颜色
        double baseR = totalR / (double) sampleCount;
        double baseG = totalG / (double) sampleCount;
        double baseB = totalB / (double) sampleCount;

        double totalDiff = 0;
        double maxDiff = 0;
        double sumSquaredDiff = 0;

        // 第二次遍历：计算大部分数据
        for (int y = startY; y < endY; y += sampleRate) {
            for (int x = startX; x < endX; x += sampleRate) {
                int pixel = bitmap.getPixel(x, y);

                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                // 计算欧氏距离
                double diff = Math.sqrt(Math.pow(r - baseR, 2) + Math.pow(g - baseG, 2) + Math.pow(b - baseB, 2));
                // Turns the RGB distance into a fraction; a distance of 44.167 becomes 0.1.
                double normalizedDiff = diff / 441.67; // 归一化

                totalDiff += normalizedDiff;
                sumSquaredDiff += normalizedDiff * normalizedDiff;
                maxDiff = Math.max(maxDiff, normalizedDiff);
            }
        }

        double avgDiff = totalDiff / sampleCount;
        // Standard deviation as the mean of squares minus the squared mean; the max with 0 keeps
        // rounding from giving a tiny negative under the root. For distances 0.1 and 0.3: mean
        // 0.2, mean of squares 0.05, 0.05 - 0.04 = 0.01, std 0.1.
        double stdDiff = Math.sqrt(Math.max(0, (sumSquaredDiff / sampleCount - Math.pow(avgDiff, 2))));

        int uniqueColors = colorCount.size();

        // 颜色复杂度计算
        final int MAX_POSSIBLE_COLORS = 6 * 6 * 6;
        double colorComplexity = Math.min(1.0, uniqueColors / (double) MAX_POSSIBLE_COLORS);

        // 主色调比例计算
        int maxCount = 0;
        for (Integer count : colorCount.values()) {
            maxCount = Math.max(maxCount, count);
        }
        // Share of samples in the most common bucket; it is 1.0 when every sample lands in one
        // bucket, so its score term then adds 0.
        double dominantColorRatio = maxCount / (double) sampleCount;

        // 计算综合评分
        // The weights sum to 1.0 and each term is in 0..1, so the score is in 0..1.
        double weightedScore = (
            0.6 * avgDiff +              // 平均差异
                0.2 * maxDiff +              // 最大差异
                0.1 * stdDiff +              // 标准差
                0.05 * colorComplexity +        // 颜色复杂度
                0.05 * (1 - dominantColorRatio) // 主色调反向比例
        );

        // log2(1 + score) maps 0 to 0 and 1 to 1 while raising small scores, e.g. 0.1 becomes
        // about 0.1375.
        double threshold_v = Math.log(1 + weightedScore) / Math.log(2);
        double isPureColorConfidence = 0;
        String colorType;
        // At or below the threshold the image counts as pure color; with threshold 0.2 and a value
        // of 0.05 the confidence is 1 - 0.25 = 0.75.
        if(threshold_v <= threshold){
            isPureColorConfidence =  1 - (threshold_v / threshold);
            result.isPureColor = true;
            colorType = "纯色";
        } else {
            isPureColorConfidence = 0;
            colorType = "非纯色";
        }

        double finalConfidence = Math.max(0, Math.min(1, isPureColorConfidence));

        Log.d("ImageColorAnalyzer", colorType);
        // Only the rescaled score and the distance statistics go into the description; the color
        // count and ratios appear only in the debug log.
        result.description = String.format(Locale.CHINA, "threshold:%.2f,average:%.2f,max:%.2f,std:%.2f",
            threshold_v, avgDiff, maxDiff, stdDiff);
        Log.d("ImageColorAnalyzer", String.format(Locale.CHINA, "threshold:%.2f,average:%.2f,max:%.2f,std:%.2f,colors:%d,cCount:%.4f,cRatio:%.4f",threshold_v, avgDiff, maxDiff, stdDiff, uniqueColors, colorComplexity, dominantColorRatio));

        return result;
    }

    public static class Result {
        public boolean isPureColor;
        public String description;

        public Result(boolean isPureColor, String description) {
            this.isPureColor = isPureColor;
            this.description = description;
        }
    }
}

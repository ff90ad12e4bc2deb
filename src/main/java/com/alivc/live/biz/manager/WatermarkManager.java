/*
 * Turns a watermark image, given either as a file path or as a Bitmap, into a WatermarkParams that
 * holds a direct pixel buffer and a placement expressed as fractions of the frame. Both entry
 * points follow the same chain. They check the source, then check x, y and width, then read the
 * pixels through ImageInfoUtils and check the result. Finally buildParams derives the height and
 * the center point. Every failure is logged and returned as null rather than thrown, so callers
 * must null-check the result. The class keeps no state.
 */
package com.alivc.live.biz.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alivc.live.biz.utils.ImageInfoUtils;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;

import java.nio.ByteBuffer;

import org.webrtc.utils.AlivcLog;

/**
 * Live Watermark Management Tool
 * <p>
 * This class is responsible for handling the logic of adding watermarks to the stream,
 * reading image data from a path or a Bitmap and calculating the watermark parameters.
 * </p>
 */
public class WatermarkManager {

    private static final String TAG = "LiveWatermarkManager";

    /**
     * Preview orientation and size used to adjust the watermark height
     */
    public static class PreviewSize {
        /**
         * orientation is matched against AlivcPreviewOrientationEnum values in isLandscape, and
         * the ratio of width to height scales the watermark height in adjustHeight.
         */
        public final int orientation;
        public final int width;
        public final int height;

        public PreviewSize(int orientation, int width, int height) {
            this.orientation = orientation;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Calculated watermark parameters
     */
    public static class WatermarkParams {
        /**
         * buffer is the direct ARGB_8888 pixel copy made by ImageInfoUtils, positioned at 0.
         * imageWidth, imageHeight and stride describe its layout in pixels and bytes per row.
         */
        public final ByteBuffer buffer;
        public final int imageWidth;
        public final int imageHeight;
        public final int stride;
        /**
         * These are fractions of the frame. The center is the caller's top-left x and y plus half
         * the width and half the adjusted height, not the corner itself.
         */
        public final float centerX;
        public final float centerY;
        public final float width;
        public final float height;
        /**
         * Label such as "path: ..." or "bitmap: WxH"; here it only appears in log messages.
         */
        public final String source;

        public WatermarkParams(ByteBuffer buffer, int imageWidth, int imageHeight, int stride, float centerX, float centerY,
                               float width, float height, String source) {
            this.buffer = buffer;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.stride = stride;
            this.centerX = centerX;
            this.centerY = centerY;
            this.width = width;
            this.height = height;
            this.source = source;
        }
    }

    /**
     * Create watermark parameters from image file path
     */
    @Nullable
    public static WatermarkParams createFromPath(@Nullable String path, float x, float y,
                                                 float width, PreviewSize previewSize) {
        // The string and position checks run before any file is opened, so bad arguments never
        // cause a decode.
        if (!isValidPath(path)) {
            return null;
        }

        if (!isValidPosition(x, y, width)) {
            return null;
        }

        // Decodes the whole file into a pixel copy. Any read or decode failure comes back as null
        // and is logged with the path by isValidImageInfo.
        ImageInfoUtils.ImageInfo imageInfo = ImageInfoUtils.readImageInfoFromPath(path);
        if (!isValidImageInfo(imageInfo, "path: " + path)) {
            return null;
        }

        return buildParams(imageInfo, x, y, width, previewSize, "path: " + path);
    }

    /**
     * Create watermark parameters from android.graphics.Bitmap objects
     */
    @Nullable
    public static WatermarkParams createFromBitmap(@Nullable Bitmap bitmap, float x, float y,
                                                   float width, PreviewSize previewSize) {
        // Rejects a null, recycled or zero-sized bitmap. This check must come before the source
        // label below, which calls getWidth on the bitmap.
        if (!isValidBitmap(bitmap)) {
            return null;
        }

        if (!isValidPosition(x, y, width)) {
            return null;
        }

        // Copies the pixels into a new buffer, converting them to ARGB_8888 first when needed. The
        // caller's bitmap is not recycled.
        ImageInfoUtils.ImageInfo imageInfo = ImageInfoUtils.readImageInfo(bitmap);
        String source = "bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight();
        if (!isValidImageInfo(imageInfo, source)) {
            return null;
        }

        return buildParams(imageInfo, x, y, width, previewSize, source);
    }

    private static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            AlivcLog.e(TAG, "Invalid watermark path: null or empty");
            return false;
        }
        return true;
    }

    private static boolean isValidBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            AlivcLog.e(TAG, "Invalid watermark bitmap: null");
            return false;
        }
        if (bitmap.isRecycled()) {
            AlivcLog.e(TAG, "Invalid watermark bitmap: recycled");
            return false;
        }
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            AlivcLog.e(TAG, "Invalid bitmap dimensions: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            return false;
        }
        return true;
    }

    /**
     * Validate watermark position and size parameters
     */
    private static boolean isValidPosition(float x, float y, float width) {
        // x and y are top-left fractions in [0,1]. Width must lie in (0,1]: zero is rejected
        // because it would give a zero-size watermark and a zero derived height.
        if (x < 0 || x > 1) {
            AlivcLog.e(TAG, "Invalid watermark x coordinate: " + x + " (should be 0.0-1.0)");
            return false;
        }
        if (y < 0 || y > 1) {
            AlivcLog.e(TAG, "Invalid watermark y coordinate: " + y + " (should be 0.0-1.0)");
            return false;
        }
        if (width <= 0 || width > 1) {
            AlivcLog.e(TAG, "Invalid watermark width: " + width + " (should be 0.0-1.0)");
            return false;
        }
        // Overflow past the right edge is only warned about: x=0.9 with width=0.2 reaches 1.1 and
        // still returns true. The bottom edge is not checked here because the height is only known
        // after buildParams.
        if (x + width > 1) {
            AlivcLog.w(TAG, "Watermark may exceed right boundary: x=" + x + ", width=" + width);
        }
        return true;
    }

    /**
     * Validate image information
     */
    private static boolean isValidImageInfo(ImageInfoUtils.ImageInfo imageInfo, String source) {
        // A positive image width keeps the divisions in buildParams finite, and a null buffer or a
        // non-positive stride would leave the resulting params unusable.
        if (imageInfo == null) {
            AlivcLog.e(TAG, "Failed to get image info from " + source);
            return false;
        }
        if (imageInfo.width <= 0 || imageInfo.height <= 0) {
            AlivcLog.e(TAG, "Invalid image dimensions from " + source + ": " +
                    imageInfo.width + "x" + imageInfo.height);
            return false;
        }
        if (imageInfo.getBuffer() == null) {
            AlivcLog.e(TAG, "Invalid image buffer from " + source + ": ByteBuffer is null");
            return false;
        }
        if (imageInfo.stride <= 0) {
            AlivcLog.e(TAG, "Invalid image stride from " + source + ": " + imageInfo.stride);
            return false;
        }
        return true;
    }

    /**
     * Calculate watermark parameters, handle rotation, and generate final parameters
     */
    @Nullable
    private static WatermarkParams buildParams(ImageInfoUtils.ImageInfo imageInfo, float x, float y,
                                               float width, PreviewSize previewSize, String source) {
        try {
            // The height keeps the image's aspect ratio in units of frame width. For a 200x100
            // image with width 0.2, calculatedHeight is 0.2*100/200 = 0.1. The ratio itself is
            // only logged.
            float originalAspectRatio = (float) imageInfo.height / imageInfo.width;
            float calculatedHeight = width * imageInfo.height / imageInfo.width;
            // Converts the height from units of frame width into units of frame height, depending
            // on the preview shape.
            float adjustedHeight = adjustHeight(calculatedHeight, previewSize);

            AlivcLog.d(TAG, "Watermark dimensions calculation - " +
                    "originalRatio: " + originalAspectRatio + ", " +
                    "requestedWidth: " + width + ", " +
                    "calculatedHeight: " + calculatedHeight + ", " +
                    "adjustedHeight: " + adjustedHeight);

            // Worked example: x=0.1, y=0.05, width=0.2 and adjustedHeight=0.05625 give centerX 0.2
            // and centerY 0.078125.
            float centerX = x + width / 2f;
            float centerY = y + adjustedHeight / 2f;
            AlivcLog.d(TAG, "Calculated watermark parameters - " +
                    "source: " + source + ", " +
                    "imageSize: " + imageInfo.width + "x" + imageInfo.height + ", " +
                    "dimensions: " + width + "x" + adjustedHeight + ", " +
                    "coordinates: (" + centerX + "," + centerY + ")");
            return new WatermarkParams(imageInfo.getBuffer(), imageInfo.width, imageInfo.height,
                    imageInfo.stride, centerX, centerY, width, adjustedHeight, source);
        } catch (Exception e) {
            // Any runtime exception during the calculation becomes a null result, matching the
            // other failure paths.
            AlivcLog.e(TAG, "Exception occurred while calculating watermark parameters " +
                    "from " + source + ": " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adjust height for screen orientation
     */
    private static float adjustHeight(float height, @NonNull PreviewSize previewSize) {
        try {
            // In portrait the height is scaled by width/height: a 720x1280 preview turns 0.1 into
            // 0.1*720/1280 = 0.05625. In landscape the fields are read the other way, so the same
            // 720 and 1280 would give about 0.1778.
            if (!isLandscape(previewSize.orientation)) {
                return height * previewSize.width / previewSize.height;
            }
            return height * previewSize.height / previewSize.width;
        } catch (Exception e) {
            // A null previewSize throws inside the try and lands here, so the unadjusted height is
            // used.
            AlivcLog.e(TAG, "Error adjusting height for orientation: " + e.getMessage());
            return height;
        }
    }

    private static boolean isLandscape(int orientation) {
        // Only the two landscape enum values count as landscape; every other orientation value is
        // handled as portrait.
        return orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT.getOrientation() ||
                orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT.getOrientation();
    }
}

/*
 * Checks how WatermarkManager turns an image file or a Bitmap, plus a left, top and width
 * fraction, into watermark parameters. These cover the pixel size, a stride of 4 bytes per pixel,
 * a pixel buffer, and the centre and size as fractions of the preview. The height fraction keeps
 * the image aspect, scaled by the preview's sides in an order that depends on orientation. Bad
 * sources or positions must give null. Images are written by ImageInfoUtilsTest.writePng into a
 * fresh temporary folder for each test.
 */
package com.alivc.live.biz.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.alivc.live.biz.utils.ImageInfoUtilsTest;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkManagerTest {

    private static final float DELTA = 1e-5f;
    /**
     * Orientation 0 is used as portrait here. The enum gives only the two landscape values.
     */
    private static final int PORTRAIT = 0;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createsParamsFromPathForPortraitAndLandscape() throws IOException {
        String path = ImageInfoUtilsTest.writePng(folder.getRoot(), 200, 100, 0xFF996699);
        WatermarkManager.WatermarkParams params = WatermarkManager.createFromPath(path, 0.1f, 0.3f, 0.2f,
                new WatermarkManager.PreviewSize(PORTRAIT, 720, 1280));
        assertEquals(200, params.imageWidth);
        assertEquals(100, params.imageHeight);
        // The stride is 200 pixels * 4 bytes = 800, so the buffer holds 800 * 100 bytes.
        assertEquals(800, params.stride);
        assertEquals(800 * 100, params.buffer.remaining());
        // The centre is the left edge plus half the width: 0.1 + 0.2 / 2 = 0.2.
        assertEquals(0.2f, params.centerX, DELTA);
        assertEquals(0.2f, params.width, DELTA);
        // The height is the width times the image aspect, 0.2 * 100 / 200 = 0.1, times 720 / 1280
        // for portrait, giving 0.05625.
        assertEquals(0.05625f, params.height, DELTA);
        // The centre is the top edge plus half the height: 0.3 + 0.05625 / 2 = 0.328125.
        assertEquals(0.328125f, params.centerY, DELTA);
        assertEquals("path: " + path, params.source);

        int homeRight = AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT.getOrientation();
        params = WatermarkManager.createFromPath(path, 0.1f, 0.3f, 0.2f,
                new WatermarkManager.PreviewSize(homeRight, 720, 1280));
        // Landscape at the same 720 by 1280 scales by 1280 / 720 instead, giving about 0.1778.
        assertEquals(0.1f * 1280 / 720, params.height, DELTA);

        // Without a preview size the height keeps the image aspect against the width.
        params = WatermarkManager.createFromPath(path, 0.1f, 0.3f, 0.2f, null);
        assertEquals(0.1f, params.height, DELTA);
    }

    @Test
    public void createsParamsFromBitmapOfAnyConfig() {
        WatermarkManager.PreviewSize preview = new WatermarkManager.PreviewSize(
                AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT.getOrientation(), 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.RGB_565);
        WatermarkManager.WatermarkParams params = WatermarkManager.createFromBitmap(bitmap, 0.5f, 0f, 0.4f, preview);
        // RGB_565 stores 2 bytes per pixel, yet the stride is 40 * 4 = 160, so the bitmap is read
        // as 4 bytes per pixel.
        assertEquals(160, params.stride);
        assertEquals(160 * 20, params.buffer.remaining());
        // The centre is 0.5 + 0.4 / 2 = 0.7.
        assertEquals(0.7f, params.centerX, DELTA);
        // The height is 0.4 * 20 / 40 = 0.2. With the preview given as 1280 by 720 in landscape it
        // is scaled by 720 / 1280.
        assertEquals(0.2f * 720 / 1280, params.height, DELTA);
        assertEquals("bitmap: 40x20", params.source);
        // A watermark reaching past the right edge (0.9 + 0.4) is still expected to give
        // parameters.
        assertNotNull(WatermarkManager.createFromBitmap(bitmap, 0.9f, 0f, 0.4f, preview));
    }

    @Test
    public void badSourceOrPositionGivesNull() throws IOException {
        WatermarkManager.PreviewSize preview = new WatermarkManager.PreviewSize(PORTRAIT, 720, 1280);
        String path = ImageInfoUtilsTest.writePng(folder.getRoot(), 4, 4, 0xFF996699);
        assertNull(WatermarkManager.createFromPath("", 0f, 0f, 0.5f, preview));
        assertNull(WatermarkManager.createFromPath(path + ".missing", 0f, 0f, 0.5f, preview));
        // A negative left edge, a top above 1, a width of 0 and a width above 1 each give null.
        assertNull(WatermarkManager.createFromPath(path, -0.1f, 0f, 0.5f, preview));
        assertNull(WatermarkManager.createFromPath(path, 0f, 1.5f, 0.5f, preview));
        assertNull(WatermarkManager.createFromPath(path, 0f, 0f, 0f, preview));
        assertNull(WatermarkManager.createFromPath(path, 0f, 0f, 1.1f, preview));

        assertNull(WatermarkManager.createFromBitmap(null, 0f, 0f, 0.5f, preview));
        Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        // A recycled bitmap has no readable pixels and must give null, not throw.
        assertNull(WatermarkManager.createFromBitmap(recycled, 0f, 0f, 0.5f, preview));
    }
}

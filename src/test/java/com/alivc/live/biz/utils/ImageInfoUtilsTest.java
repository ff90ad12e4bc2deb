/*
 * Tests ImageInfoUtils, which reads an image file or a Bitmap into width, height, row stride and a
 * pixel ByteBuffer. Every source ends up as ARGB_8888 pixels at 4 bytes each. Unreadable sources
 * give null. writePng is public so that WatermarkManagerTest can build its images with it.
 */
package com.alivc.live.biz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageInfoUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes a width x height PNG of one ARGB colour and returns its path. */
    public static String writePng(File dir, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The colour is opaque, with red 0x99, green 0x66 and blue 0x99. Red equals blue, so the
        // byte checks hold in either channel order.
        bitmap.eraseColor(color);
        // The name is fixed, so a second call in the same folder overwrites the first image.
        File file = new File(dir, "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels read back exactly as written. The quality value is
            // ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void assertPixels(ImageInfoUtils.ImageInfo info, int width, int height) {
        assertEquals(width, info.width);
        assertEquals(height, info.height);
        assertEquals(width * 4, info.stride);
        ByteBuffer buffer = info.getBuffer();
        // The buffer must start at position 0 and hold stride * height bytes, so callers can pass
        // it on without rewinding.
        assertEquals(0, buffer.position());
        assertEquals(info.stride * height, buffer.remaining());
        // ARGB_8888 pixels lie in memory as R, G, B, A (B, G, R, A on some hosts): red equals blue here.
        assertEquals(0x99, buffer.get(0) & 0xFF);
        assertEquals(0x66, buffer.get(1) & 0xFF);
        assertEquals(0x99, buffer.get(2) & 0xFF);
        assertEquals(0xFF, buffer.get(3) & 0xFF);
    }

    @Test
    public void readsFileSizeStrideAndPixels() throws IOException {
        String path = writePng(folder.getRoot(), 30, 20, 0xFF996699);
        assertPixels(ImageInfoUtils.readImageInfoFromPath(path), 30, 20);
    }

    @Test
    public void readsBitmapOfAnyConfigAsArgb8888() {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF996699);
        assertPixels(ImageInfoUtils.readImageInfo(bitmap), 6, 4);

        Bitmap rgb565 = Bitmap.createBitmap(6, 4, Bitmap.Config.RGB_565);
        ImageInfoUtils.ImageInfo info = ImageInfoUtils.readImageInfo(rgb565);
        // An RGB_565 source, at 2 bytes per pixel, still gives a stride of 6 * 4 = 24 and 24 * 4 =
        // 96 bytes, because it is read through an ARGB_8888 copy.
        assertEquals(24, info.stride);
        assertEquals(96, info.getBufferRemaining());
        // The caller's bitmap is left alone.
        assertEquals(Bitmap.Config.RGB_565, rgb565.getConfig());
    }

    @Test
    public void unreadableSourcesGiveNull() throws IOException {
        assertNull(ImageInfoUtils.readImageInfoFromPath(null));
        assertNull(ImageInfoUtils.readImageInfoFromPath(new File(folder.getRoot(), "missing.png").getPath()));
        // A file with a .png name but text content fails to decode and must give null rather than
        // throw.
        File text = folder.newFile("notes.png");
        FileUtils.writeFile(text, "not an image", false);
        assertNull(ImageInfoUtils.readImageInfoFromPath(text.getPath()));

        assertNull(ImageInfoUtils.readImageInfo(null));
        Bitmap recycled = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        // A recycled bitmap must give null.
        assertNull(ImageInfoUtils.readImageInfo(recycled));
    }
}

/*
 * Reads an image from a file or from a Bitmap into an ImageInfo holding its dimensions, bytes per
 * row and a direct ByteBuffer copy of ARGB_8888 pixels. The file path is decoded twice: once for
 * bounds and once for pixels. The decoded bitmap then goes to the shared readImageInfoFromBitmap,
 * which converts the format when needed and copies the pixels out. Every failure, including
 * running out of memory, is logged and returned as null. Bitmaps created here are recycled before
 * returning, while a caller's bitmap is not.
 */
package com.alivc.live.biz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 图片信息读取工具类
 * <p>
 * 该类提供从文件路径或Bitmap对象读取图片信息（包括宽度、高度、字节步长和像素数据）的功能。
 * 像素数据以ByteBuffer形式返回，格式为ARGB_8888。
 */
public class ImageInfoUtils {
    
    /**
     * 图片信息数据类
     * 包含图片的基本信息和像素数据
     */
    public static class ImageInfo {
        /** 图片宽度（像素） */
        public final int width;
        
        /** 图片高度（像素） */
        public final int height;
        
        /** 每行数据的字节步长 */
        public final int stride;
        
        /** 图片像素数据缓冲区，格式为ARGB_8888 */
        private final ByteBuffer buffer;
        
        /**
         * 构造函数
         * 
         * @param width  图片宽度
         * @param height 图片高度  
         * @param stride 字节步长
         * @param buffer 像素数据缓冲区
         */
        public ImageInfo(int width, int height, int stride, @Nullable ByteBuffer buffer) {
            // Nothing is validated here, and buffer may be null. WatermarkManager checks the
            // dimensions, the buffer and the stride before using them.
            this.width = width;
            this.height = height;
            this.stride = stride;
            this.buffer = buffer;
        }
        
        /**
         * 获取像素数据缓冲区
         * 
         * @return 像素数据缓冲区，可能为null
         */
        @Nullable
        public ByteBuffer getBuffer() {
            return buffer;
        }
        
        /**
         * 获取buffer的容量
         */
        public int getBufferCapacity() {
            // Reports 0 for a null buffer, so toString cannot tell an empty buffer from a missing
            // one.
            return buffer != null ? buffer.capacity() : 0;
        }
        
        /**
         * 获取buffer的剩余可读字节数
         */
        public int getBufferRemaining() {
            // Depends on the buffer's position. A fresh ImageInfo starts at 0, so remaining equals
            // capacity until someone reads from it.
            return buffer != null ? buffer.remaining() : 0;
        }
        
        @NonNull
        @Override
        public String toString() {
            return "ImageInfo{" +
                    "width=" + width +
                    ", height=" + height +
                    ", stride=" + stride +
                    ", bufferSize=" + getBufferCapacity() +
                    ", bufferRemaining=" + getBufferRemaining() +
                    ", bufferIsNull=" + (buffer == null) +
                    '}';
        }
    }
    
    /**
     * 从文件路径读取图片信息
     * 
     * @param filePath 图片文件路径，不能为null或空字符串
     * @return ImageInfo对象，读取失败时返回null
     * <p>
     * 该方法会先读取图片的尺寸，再解码整个图片以读取像素数据，可能消耗较多内存。
     * </p>
     */
    @Nullable
    public static ImageInfo readImageInfoFromPath(@Nullable String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.e("ImageInfoUtils", "Invalid image path: null or empty");
            return null;
        }
        
        // 首先获取图片的基本信息，不加载像素数据
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream returns no bitmap but fills in outWidth and
        // outHeight. This gives a cheap size check before any pixels are allocated.
        options.inJustDecodeBounds = true;
        
        // The stream is closed by try-with-resources. The full decode below opens a new stream
        // because this one has already been read.
        try (FileInputStream fis = new FileInputStream(filePath)) {
            BitmapFactory.decodeStream(fis, null, options);
        } catch (IOException e) {
            Log.e("ImageInfoUtils", "IO error while getting image dimensions from path: " + filePath, e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e("ImageInfoUtils", "Out of memory while getting image dimensions from path: " + filePath, e);
            return null;
        }
        
        // A non-positive size means the file could not be read as an image, so the full decode is
        // skipped.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e("ImageInfoUtils", "Unable to get image dimensions from: " + filePath + 
                    " (width=" + options.outWidth + ", height=" + options.outHeight + ")");
            return null;
        }
        
        // 现在加载实际的Bitmap像素数据
        options.inJustDecodeBounds = false;
        // Asks for ARGB_8888 so that readImageInfoFromBitmap can normally avoid making a converted
        // copy.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(filePath)) {
            bitmap = BitmapFactory.decodeStream(fis, null, options);
        } catch (IOException e) {
            Log.e("ImageInfoUtils", "IO error while decoding bitmap from path: " + filePath, e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e("ImageInfoUtils", "Out of memory while decoding bitmap from path: " + filePath, e);
            return null;
        }
        
        if (bitmap == null) {
            Log.e("ImageInfoUtils", "Failed to decode bitmap from path: " + filePath);
            return null;
        }
        
        ImageInfo imageInfo = readImageInfoFromBitmap(bitmap);
        // 回收解码得到的bitmap以释放内存
        bitmap.recycle();
        return imageInfo;
    }

    /**
     * 从android.graphics.Bitmap对象读取图片信息
     * 
     * @param originalBitmap Bitmap对象，不能为null且必须未被回收
     * @return ImageInfo对象，读取失败时返回null
     */
    @Nullable
    public static ImageInfo readImageInfo(@Nullable Bitmap originalBitmap) {
        // The caller's bitmap is only checked here. It is never recycled in this class.
        if (originalBitmap == null) {
            Log.e("ImageInfoUtils", "Input bitmap is null.");
            return null;
        }
        if (originalBitmap.isRecycled()) {
            Log.e("ImageInfoUtils", "Input bitmap is recycled.");
            return null;
        }
        return readImageInfoFromBitmap(originalBitmap);
    }

    /**
     * 从Bitmap读取图片信息的核心实现
     * 
     * @param originalBitmap 原始Bitmap对象
     * @return ImageInfo对象，转换失败时返回null
     * <p>
     * 此方法会确保Bitmap的配置为ARGB_8888，如果不是则会进行转换。
     * 转换过程中创建的临时Bitmap会在方法结束前被回收。
     * </p>
     */
    @Nullable
    private static ImageInfo readImageInfoFromBitmap(@NonNull Bitmap originalBitmap) {
        Bitmap workingBitmap = originalBitmap;
        boolean createdNewBitmap = false;
        
        try {
            // 确保使用ARGB_8888配置
            if (!Bitmap.Config.ARGB_8888.equals(originalBitmap.getConfig())) {
                Log.w("ImageInfoUtils", "Bitmap is not ARGB_8888, attempting conversion. Original format: " + originalBitmap.getConfig());
                workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (workingBitmap == null) {
                    Log.e("ImageInfoUtils", "Failed to convert bitmap to ARGB_8888 format.");
                    return null;
                }
                createdNewBitmap = true;
            }
            
            final int width = workingBitmap.getWidth();
            final int height = workingBitmap.getHeight();
            // Rows may be padded, so the stride can exceed width*4. Readers of the buffer should
            // step by stride: a 100-pixel-wide row is 400 bytes when there is no padding.
            final int stride = workingBitmap.getRowBytes(); // 字节步长
            // The byte count is rowBytes times height, for example 400 × 50 = 20000 bytes.
            final int byteCount = workingBitmap.getByteCount(); // 总字节数
            
            if (byteCount <= 0) {
                Log.e("ImageInfoUtils", "Bitmap has invalid byte count: " + byteCount + " for " + width + "x" + height);
                return null;
            }
            
            // 创建ByteBuffer并复制像素数据
            ByteBuffer buffer = ByteBuffer.allocateDirect(byteCount);
            buffer.order(ByteOrder.nativeOrder());
            // copyPixelsToBuffer leaves the position at the end of the buffer. The rewind below
            // returns it to 0 so readers start at the first pixel.
            workingBitmap.copyPixelsToBuffer(buffer);
            buffer.rewind(); // 重置位置到开始
            
            return new ImageInfo(width, height, stride, buffer);
            
        } catch (OutOfMemoryError e) {
            Log.e("ImageInfoUtils", "Out of memory while creating ImageInfo from bitmap.", e);
            return null;
        } catch (Exception e) {
            Log.e("ImageInfoUtils", "Unexpected error while creating ImageInfo from bitmap.", e);
            return null;
        } finally {
            // 如果我们创建了新的Bitmap，需要确保它被回收
            if (createdNewBitmap && workingBitmap != null && !workingBitmap.isRecycled()) {
                workingBitmap.recycle();
            }
        }
    }
}

/*
 * Static helpers for files in the app's private storage: finding the files directory, joining
 * paths, checking that a path exists, and reading or writing a whole file as UTF-8 text. None of
 * them throw on bad input or I/O failure. A failed read gives "" and a failed write gives false,
 * and the stack trace is printed. Callers therefore cannot tell an empty file from a failed read.
 */
package com.alivc.live.biz.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 获取 应用私有存储目录
     *
     * @param context 上下文
     * @return 目录路径，失败时为空字符串
     */
    public static String getStorageDir(Context context) {
        if (context == null) {
            return "";
        }
        File dir = context.getFilesDir();
        // A null directory also gives "", so callers cannot tell a null context from a missing
        // directory.
        return dir != null ? dir.getAbsolutePath() : "";
    }

    /**
     * 拼接路径
     *
     * @param dir  目录
     * @param name 文件名
     * @return 文件路径
     */
    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    /**
     * 文件是否存在
     *
     * @param path 文件路径
     * @return 是否存在
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 读取文件内容
     *
     * @param file 文件
     * @return 文件内容，读取失败时为空字符串
     */
    public static String readFile(File file) {
        if (file == null) {
            return "";
        }
        try {
            // The whole file is read into memory at once. A missing file raises an IOException, so
            // it is caught below and gives "".
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 写入文件内容
     *
     * @param file   文件
     * @param text   内容
     * @param append 是否追加
     * @return 是否成功
     */
    public static boolean writeFile(File file, String text, boolean append) {
        if (file == null || text == null) {
            return false;
        }
        // With append false the file is truncated first. The try-with-resources closes the stream
        // even when the write fails.
        try (FileOutputStream fos = new FileOutputStream(file, append)) {
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

package com.rd.recorder.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录制产生的文件（如截图）的存放目录
 */
public class FilePathHelper {
    private static String rootPath;

    public static void setRootPath(String path) {
        rootPath = path;
    }

    /**
     * A new file path in the root folder named by the current time, e.g.
     * root/20240101_120000_123.jpg; the folder is created when missing.
     *
     * @param ext 扩展名，不含 "."
     */
    public static String createFilePath(String ext) {
        // setRootPath must come first: a null root makes new File throw NullPointerException.
        File dir = new File(rootPath);
        // The result of mkdirs is ignored, so a path is returned even when the folder could not be
        // made.
        dir.mkdirs();
        // Two calls in the same millisecond return the same path. Locale.US keeps the digits
        // ASCII.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, name + "." + ext).getAbsolutePath();
    }
}

/*
 * File helpers under the app's external files directory; getDownLoadPath needs
 * WXApplication.instance to be set.
 */
package com.valtarix.util;

import com.valtarix.WXApplication;

import java.io.File;

public class FileUtils {

    /**
     * @param dir 子目录名 如 js apk
     * @return 应用下载目录下的子目录 不存在时创建
     */
    public static String getDownLoadPath(String dir) {
        File file = new File(WXApplication.instance.getExternalFilesDir(null), dir);
        file.mkdirs();
        return file.getAbsolutePath();
    }

    public static void deleteFile(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // contents go first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        // Files count their length and folders only their contents: files of 100 and 23 bytes, one
        // of them nested, total 123.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}

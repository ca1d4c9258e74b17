/*
 * Names a directory named images under the app's cache and checks for regular files in it; nothing
 * here creates the directory.
 */
package cn.zalvoria.app.util;

import android.content.Context;

import java.io.File;

/**
 * 图片缓存目录（应用缓存下的 images）
 */
public class FileUtils {
    private final File dir;

    public FileUtils(Context context) {
        dir = new File(context.getCacheDir(), "images");
    }

    public String getStorageDirectory() {
        return dir.getAbsolutePath();
    }

    public boolean isFileExists(String fileName) {
        return new File(dir, fileName).isFile();
    }
}

/*
 * Writes a bitmap as JPEG at quality 90, closing the stream; I/O errors are only printed, and the
 * method returns normally either way.
 */
package cn.zalvoria.app.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class ImageUtil {

    /** 以 JPEG 保存到文件 */
    public static void saveBitMap2File(File file, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

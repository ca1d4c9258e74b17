/*
 * Bitmap helpers: downscale an image file by power-of-two sampling and save it as JPEG, derive a
 * short hex name from a path, and center-crop a bitmap and scale it to an exact size.
 */
package cn.zalvoria.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片压缩、裁剪
 */
public class BitmapUtils {

    public static void compressBitmap(String srcPath, String targetPath) {
        // Uses 800 pixels as the default limit for the long side.
        compressBitmap(srcPath, targetPath, 800f);
    }

    /** 按 2 的幂缩小到长边不超过 maxSize，以 JPEG 写到 targetPath（同步） */
    public static void compressBitmap(String srcPath, String targetPath, float maxSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int side = Math.max(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (side / opts.inSampleSize > maxSize) opts.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        // Nothing is written if the source cannot be decoded; the decoded bitmap is recycled once
        // it has been saved.
        if (bitmap != null) {
            ImageUtil.saveBitMap2File(new File(targetPath), bitmap);
            bitmap.recycle();
        }
    }

    /** 由路径得到可作文件名的字符串 */
    public static String toRegularHashCode(String path) {
        // The same path always gives the same name; different paths can collide because this is a
        // 32-bit hash.
        return Integer.toHexString(path.hashCode());
    }

    /** 居中裁剪并缩放为 width x height */
    public static Bitmap makeRectWH(Bitmap src, int width, int height) {
        // The larger scale makes the crop fill both target sides; for example, 1000x500 to 200x200
        // gives scale 0.4, so a 500x500 crop is taken from x 250 and scaled to 200x200.
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        int w = Math.min(src.getWidth(), Math.round(width / scale));
        int h = Math.min(src.getHeight(), Math.round(height / scale));
        Bitmap crop = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(crop, width, height, true);
    }
}

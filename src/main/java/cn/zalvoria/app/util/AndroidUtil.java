/*
 * Helpers that use the application context: converting dp to pixels, and resolving an image Uri to
 * a local file path.
 */
package cn.zalvoria.app.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.zalvoria.GlobalContext;

public class AndroidUtil {

    public static int dip2px(float dp) {
        return DensityUtils.dp2px(GlobalContext.getInstance(), dp);
    }

    /** 图片 Uri 的文件路径：file: 直接取路径，拍照输出取缓存目录里的文件，其余 content: 查 _data 列，未知为 null */
    public static String imageUri2Path(Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Photos written through PhotoProvider live in this app's cache, so the path comes from
        // the Uri's name instead of a query.
        if (PhotoProvider.AUTHORITY.equals(uri.getAuthority())) return PhotoProvider.file(GlobalContext.getInstance(), uri).getPath();
        String path = null;
        Cursor cursor = GlobalContext.getInstance().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }
}

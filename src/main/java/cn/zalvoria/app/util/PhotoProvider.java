/*
 * Serves files in the app's cache directory under its authority, so another app started with the
 * intent can read or write them. output builds the Uri from a name, attaches it as EXTRA_OUTPUT
 * and as ClipData, and adds read and write grants. file maps any Uri back to the cache file named
 * by its last path segment, and openFile opens that file in the requested mode. query, insert,
 * delete and update do nothing.
 */
package cn.zalvoria.app.util;

import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 拍照与裁剪的输出：content://cn.zalvoria.photo/名称 指向本应用缓存目录里的文件，
 * 相机或裁剪程序只凭这次 Intent 的授权读写它，别的应用读不到（证件照不落到外部存储）
 */
public class PhotoProvider extends ContentProvider {
    public static final String AUTHORITY = "cn.zalvoria.photo";

    /** 把缓存目录里的 name 作为 intent 的输出（EXTRA_OUTPUT），并授权对方读写 */
    public static Uri output(Context context, Intent intent, String name) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
        // Grant flags apply to the Uris in the intent's data and ClipData, so adding the ClipData
        // lets the grant cover this Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri).setClipData(ClipData.newRawUri(name, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return uri;
    }

    /** 地址对应的文件，只取最后一段名称，留在缓存目录内 */
    public static File file(Context context, Uri uri) {
        // Only the last segment is kept, so /a/b.jpg maps to b.jpg directly inside the cache
        // directory.
        return new File(context.getCacheDir(), new File(uri.getPath()).getName());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns mode strings such as "r", "w" or "rw" into flags; opening a missing file
        // for reading throws FileNotFoundException.
        return ParcelFileDescriptor.open(file(getContext(), uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true reports a successful load.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri is reported as JPEG regardless of what the file contains.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Uploads form fields and files as one multipart/form-data POST on a background thread, then hands
 * the response text to a listener on the main thread. doInBackground writes each parameter as a
 * text part and each file path as a part named file with type image/jpeg, then writes the closing
 * boundary. It reads the whole response as UTF-8. Any IOException yields null, and onPostExecute
 * still passes that null to the listener.
 */
package cn.zalvoria.app.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import cn.zalvoria.net.ServerUrlRewriter;

/**
 * 图片上传：参数和文件（字段名 file）一次 multipart/form-data POST，结果为响应内容，失败为 null
 */
public class UploadUtilsAsync extends AsyncTask<String, Void, String> {
    private static final String UPLOAD_URL = "https://api.service.example/v1/b/upload/upload-image";
    /**
     * The field is static, so the boundary is fixed once per class load and shared by every upload
     * in the process.
     */
    private static final String BOUNDARY = "----zalvoria" + System.currentTimeMillis();

    private final Map<String, String> params;
    private final ArrayList<String> filePaths;
    private OnSuccessListener listener;

    public UploadUtilsAsync(Context context, Map<String, String> params, ArrayList<String> filePaths) {
        this.params = params;
        this.filePaths = filePaths;
    }

    public void setListener(OnSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... args) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(new ServerUrlRewriter().rewriteUrl(UPLOAD_URL)).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = conn.getOutputStream();
            // Each part starts with --boundary and a CRLF-separated header, and field values are
            // written as UTF-8 text with no escaping.
            for (Map.Entry<String, String> e : params.entrySet()) {
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n");
            }
            for (String path : filePaths) {
                File file = new File(path);
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
                InputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
                write(out, "\r\n");
            }
            // The closing delimiter ends with two extra dashes, which marks that no more parts
            // follow.
            write(out, "--" + BOUNDARY + "--\r\n");
            out.close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // HttpURLConnection.getInputStream throws for error status codes, so those responses
            // end in the catch and give null.
            copy(conn.getInputStream(), body);
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs after success and failure alike, which releases the connection
            // either way.
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) listener.onSuccess(result);
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Copies in 8 KB chunks until read returns -1, and closes neither stream.
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
    }

    public interface OnSuccessListener {
        void onSuccess(String result);
    }
}

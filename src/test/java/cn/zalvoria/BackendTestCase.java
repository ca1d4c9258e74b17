package cn.zalvoria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;
import cn.zalvoria.app.util.SPUtils;

/**
 * Starts the backend stand-in on a free port and points api.server at it.
 */
public abstract class BackendTestCase {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        // Port 0 lets the system choose a free port. The same server is shared by every test in
        // the class.
        backend = BackendServer.start(0);
        System.setProperty("api.server", "http://127.0.0.1:" + backend.port());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("api.server");
    }

    /** Backend requests the app sent in clear text (http), as written before api.server rewrites them. */
    private final List<String> cleartext = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void watchRequests() {
        // POSTs whose URL starts with "http:" are recorded, and cancelRequests fails the test if
        // any were.
        GlobalContext.getInstance().getRequestQueue().<Object>addRequestFinishedListener(request -> {
            if (request.getMethod() == com.android.volley.Request.Method.POST && request.getUrl().startsWith("http:")) cleartext.add(request.getUrl());
        });
    }

    /** A reply still on its way when a test ends is not delivered into the next test's views. */
    @After
    public void cancelRequests() {
        // Cancels before checking, so a late reply can't reach the next test's views.
        GlobalContext.getInstance().getRequestQueue().cancelAll(request -> true);
        org.junit.Assert.assertEquals("sent over http", Collections.emptyList(), new ArrayList<>(cleartext));
    }

    /** Runs the step with the backend unreachable (nothing listens at the address), so requests fail. */
    protected static void offline(Runnable step) {
        // Nothing listens on port 1, so connections are refused and requests fail fast.
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            step.run();
        } finally {
            System.setProperty("api.server", "http://127.0.0.1:" + backend.port());
        }
    }

    /**
     * Runs the step with the path answered by an empty body, as a reply that can't be read; every other
     * request is handed on to the backend.
     */
    protected static void emptyReplyTo(String path, Runnable step) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Matched by URL suffix. Other paths are forwarded to the backend with the "/v1/b/"
            // prefix removed, since post() adds it back.
            byte[] reply = ex.getRequestURI().getPath().endsWith(path) ? new byte[0]
                    : post(ex.getRequestURI().getPath().replaceFirst("^/v1/b/", ""), form).toString().getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of -1 means no body, while 0 would mean a chunked body.
            ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            if (reply.length > 0) ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        System.setProperty("api.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            step.run();
        } finally {
            System.setProperty("api.server", "http://127.0.0.1:" + backend.port());
            server.stop(0);
        }
    }

    /** The requests ("url?body") to URLs ending in the path ("" for all) that end from now on. */
    protected static List<String> sent(String path) {
        // Synchronized because the queue's finish callback fills it while the test reads it.
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        GlobalContext.getInstance().getRequestQueue().<Object>addRequestFinishedListener(request -> {
            try {
                // Filters by suffix, so "" collects every request.
                if (request.getUrl().endsWith(path))
                    requests.add(request.getUrl() + "?" + new String(request.getBody(), StandardCharsets.UTF_8));
            } catch (com.android.volley.AuthFailureError e) {
                throw new AssertionError(e);
            }
        });
        return requests;
    }

    /** The screen's photo threads (one a camera or crop result) still alive. */
    protected static long photoThreads(Class<?> screen) {
        // Counts only threads whose class is nested in the screen's class, e.g. Screen$1.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith(screen.getName() + "$")).count();
    }

    /** Runs the main looper until the condition holds (replies arrive on Volley's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 60 s. The main looper is idled before each check so replies posted to it
        // run first.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts a form to a backend path under /v1/b/, as the app does, and returns the JSON reply. */
    protected static com.google.gson.JsonObject post(String path, String form) throws IOException {
        // Always goes to the real backend, whatever api.server currently points at.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/v1/b/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException when the reply has an HTTP error status.
        return com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Writes a small JPEG, as the camera or the crop screen would. */
    protected static File writePhoto(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            writePhoto(out);
        }
        return file;
    }

    /** Writes the photo where a camera or crop screen was asked to, through the content resolver as that app does. */
    protected static void writePhoto(Uri uri) throws IOException {
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            writePhoto(out);
        }
    }

    private static void writePhoto(OutputStream out) {
        // A solid-colour 120x80 image saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(16, 189, 205));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** Logs the seeded expert in the way LoginActivity stores it. */
    protected static void cacheSeedExpert() {
        // The seeded expert's phone number, stored under the key LoginActivity reads.
        com.google.gson.JsonObject expert = backend.expert("13800138000");
        SPUtils.put("expert_data", expert.toString());
    }
}

package cn.zalvoria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.zalvoria.app.util.SPUtils;

/**
 * Starts the backend stand-in on a free port and points api.server at it.
 */
public abstract class BackendTestCase {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = BackendServer.start(0);
        System.setProperty("api.server", "http://127.0.0.1:" + backend.port());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("api.server");
    }

    /** Runs the main looper until the condition holds (replies arrive on Volley's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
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

    /** Logs the seeded expert in the way LoginActivity stores it. */
    protected static void cacheSeedExpert() {
        com.google.gson.JsonObject expert = backend.expert("13800138000");
        SPUtils.put("expert_data", expert.toString());
    }
}

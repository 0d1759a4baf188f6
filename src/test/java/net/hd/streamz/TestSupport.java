package net.hd.streamz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;

import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;
import stubs.youtube.WatchServer;

/** Shared by the tests: the stand-in servers and waiting on the main looper. */
final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend and watch-page stand-ins (once per JVM) and points the extractor at the latter. */
    static void startServers() throws IOException {
        BackendServer.start();
        WatchServer.start();
        System.setProperty("youtube.base", WatchServer.BASE);
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or 10 s pass. */
    static boolean idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}

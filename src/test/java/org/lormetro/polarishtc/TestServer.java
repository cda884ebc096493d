package org.lormetro.polarishtc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import eventserver.EventServer;

import org.lormetro.polarishtc.data.NetworkUtils;

/**
 * The event server's stand-in, started once for the tests, with the app's hosts pointed at it.
 */
public final class TestServer {

    private static EventServer server;

    private TestServer() {
    }

    public static synchronized EventServer start() {
        if (server == null) {
            server = EventServer.start(0);
            System.setProperty(NetworkUtils.SERVER_PROPERTY, server.getUrl());
        }
        return server;
    }

    /**
     * Runs the main looper until the app's background work makes done true.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The looper's clock is Robolectric's own, so the time limit counts real sleeps.
        for (int waited = 0; !done.getAsBoolean(); waited += 20) {
            if (waited > 30000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}

package org.lormetro.polarishtc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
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
        }
        // Each Robolectric sandbox (a test with its own @Config) has its own copy of this class and
        // so its own server: the app's hosts follow the one of the running test.
        System.setProperty(NetworkUtils.SERVER_PROPERTY, server.getUrl());
        return server;
    }

    /**
     * How many rows the stand-in recorded under the name hold every given fragment.
     */
    public static long recorded(String name, String... fragments) {
        return start().records(name).stream()
                .filter(row -> Arrays.stream(fragments).allMatch(row::contains)).count();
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

    /**
     * Runs the call while the server can't be reached: the app's requests go through a proxy
     * at a closed port.
     */
    public static <T> T unreachable(Callable<T> call) throws Exception {
        final int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            return call.call();
        } finally {
            ProxySelector.setDefault(normal);
        }
    }
}

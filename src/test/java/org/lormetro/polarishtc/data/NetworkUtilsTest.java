/*
 * Tests the NetworkUtils request helpers against a JDK HttpServer that runs on a free local port
 * and is created anew for each test. The handler reads the response status from the request path
 * and echoes the decoded "q" query value as the body. This lets a single server show how the
 * helpers handle plain GET and POST replies, error statuses and escaped query values.
 */
package org.lormetro.polarishtc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetworkUtilsTest {

    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with the status code the path names, and echoes the query value "q".
        server.createContext("/", exchange -> {
            // The path is the status itself, e.g. "/404" gives "404" after dropping the slash, and
            // then status 404.
            int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            String query = exchange.getRequestURI().getRawQuery();
            // substring(2) drops the "q=" prefix, so "q=A%20B" echoes "A B"; without a query the
            // reply is a fixed JSON body.
            String body = query == null ? "{\"response\":{\"ok\":true}}"
                    : URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Ends with a slash so tests only need to append the status and an optional query.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // Stops without waiting for exchanges still in progress, so every test starts on a new
        // port.
        server.stop(0);
    }

    @Test
    public void repliesComeBackAsTheServersBareBody() throws IOException {
        assertEquals("{\"response\":{\"ok\":true}}", NetworkUtils.retrieveData(url + "200"));
        assertEquals("{\"response\":{\"ok\":true}}", NetworkUtils.retrieveDataPost(url + "200",
                new FormBody.Builder().add("evento", "101").build()));
    }

    @Test
    public void clientAndServerErrorsAreIOExceptions() {
        // A 4xx status and a 5xx status must both reach the caller as IOException.
        for (String status : new String[]{"404", "500"}) {
            try {
                NetworkUtils.retrieveData(url + status);
                fail(status);
            } catch (IOException expected) {
                // refused
            }
        }
    }

    @Test
    public void queryValuesAreEscaped() throws IOException {
        String question = "Dose & timing? 50% #2";
        // The question holds &, ?, % and #; the echoed body can only equal the question if every
        // one of these survived the trip in escaped form.
        assertEquals(question, NetworkUtils.retrieveData(url + "200?q=" + NetworkUtils.parseQuestion(question)));
        // A stored code is already escaped: escaping it again changes nothing.
        String code = NetworkUtils.parseEvent("A B&1");
        // Escaping is idempotent here, so a code stored after parseEvent can be passed through it
        // again without being double-escaped.
        assertEquals(code, NetworkUtils.parseEvent(code));
        assertEquals("A B&1", NetworkUtils.retrieveData(url + "200?q=" + code));
    }
}

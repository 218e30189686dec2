/*
 * Tests how HttpClient.execute follows redirects, against a JDK HttpServer on a free loopback port
 * that is started before and stopped after each test. Every request sends the body "a=1", and
 * request reduces the response to "success body". Because /target echoes the method and body it
 * received, each result shows what survived the redirect.
 */
package sdk.core.ads.util;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.net.task.HttpMethod;
import app.net.task.HttpResponse;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /see-other and /temporary redirect to /target (302, 307), /loop to itself; /target echoes method and body
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The echo is built for every path but written only for /target.
            byte[] body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            if (path.equals("/target")) {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // The relative "target" resolves against the request URL, e.g. base + "see-other"
                // leads to base + "target".
                exchange.getResponseHeaders().set("Location", path.equals("/loop") ? "/loop" : "target");
                // Length -1 sends the redirect with no body.
                exchange.sendResponseHeaders(path.equals("/temporary") ? 307 : 302, -1);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String request(String path, HttpMethod method) throws Exception {
        HttpResponse response = HttpClient.execute(base + path, RuntimeEnvironment.getApplication(), method, "a=1");
        return response.success + " " + response.body;
    }

    /** Redirects are followed to a relative Location; a 302 POST goes on as GET, a 307 keeps its body; a loop gives up. */
    @Test
    public void redirectsAreFollowed() throws Exception {
        // A GET through 302 reaches /target with an empty body.
        assertEquals("true GET ", request("see-other", HttpMethod.GET));
        // A POST through 302 arrives as GET and loses its body.
        assertEquals("true GET ", request("see-other", HttpMethod.POST));
        // A 307 keeps both the POST method and the "a=1" body.
        assertEquals("true POST a=1", request("temporary", HttpMethod.POST));
        // A redirect to itself never reaches a 200, so the result is not a success.
        assertFalse(request("loop", HttpMethod.GET).startsWith("true"));
    }
}

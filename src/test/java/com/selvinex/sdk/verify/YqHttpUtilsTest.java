/*
 * Runs YqHttpUtils' blocking GET and POST helpers, its Builder's async calls and urlParamsFormat
 * against a JDK HttpServer on loopback. A new server starts on a free port before each test and
 * stops after it. Expected strings come straight from what "/echo" sends back. "/missing" always
 * answers 404, which shows how each helper reports a non-200 reply.
 */
package com.selvinex.sdk.verify;

import static org.cocos2dx.javascript.TestWait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * YqHttpUtils against a local HTTP server that echoes each request as "METHOD query body".
 */
@RunWith(RobolectricTestRunner.class)
public class YqHttpUtilsTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The real port is read back after start to build
        // base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // getRawQuery returns null when there is no query, so a POST echoes the literal "null"
            // in that slot.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                    + " " + body.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends a 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A zero delay stops the server at once, before the next test starts its own.
        server.stop(0);
    }

    private static Map<String, Object> params() {
        // LinkedHashMap keeps insertion order, so the expected strings can fix gameId before name.
        // The Integer 7 shows that non-string values are formatted, and "a b" comes out as "a+b".
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("gameId", 7);
        params.put("name", "a b");
        return params;
    }

    @Test
    public void getAndPostReturnTheBodyOnlyOn200() {
        // GET sends the params as the query with an empty body, hence the trailing space. POST
        // sends them as the body with no query.
        assertEquals("GET gameId=7&name=a+b ", YqHttpUtils.httpGet(base + "/echo", params()));
        assertEquals("POST null gameId=7&name=a+b", YqHttpUtils.httpPost(base + "/echo", params()));
        assertNull(YqHttpUtils.httpGet(base + "/missing", params()));
        assertNull(YqHttpUtils.httpPost(base + "/missing", params()));
    }

    @Test
    public void builderQueuesAnswerOnTheUiThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> answers = new ConcurrentHashMap<>();
        // isPost(false) makes this a GET. The doSubAsync call without isPost goes out as POST.
        YqHttpUtils.Builder.create(activity).setUrl(base + "/echo").isPost(false).setParams(params())
                .doLoginAsync(res -> answers.put("login", res));
        YqHttpUtils.Builder.create(activity).setUrl(base + "/echo").setParams(params())
                .doSubAsync(res -> answers.put("sub", res));
        YqHttpUtils.Builder.create(activity).setUrl(base + "/missing")
                .doAsync(res -> answers.put("plain", String.valueOf(res)));
        // waitUntil idles the main looper, which lets answers posted to the UI thread run.
        waitUntil(() -> answers.size() == 3);
        assertEquals("GET gameId=7&name=a+b ", answers.get("login"));
        assertEquals("POST null gameId=7&name=a+b", answers.get("sub"));
        assertEquals("null", answers.get("plain"));
    }

    @Test
    public void urlParamsFormatDropsEmptyPairs() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("", "x");
        params.put("b", "");
        params.put(null, "y");
        params.put("c", null);
        params.put("d", "x&y");
        // Pairs with an empty or null key, or an empty value, are dropped. A null value is kept as
        // "null", and "&" in a value is encoded as %26.
        assertEquals("a=1&c=null&d=x%26y", YqHttpUtils.urlParamsFormat(params, "UTF-8"));
    }
}

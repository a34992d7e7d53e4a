package com.bradetor.sdk.bl.connection;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bradetor.sdk.bl.Enums.API_Method;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSONRequestTest {
    private final List<String> seen = new ArrayList<>();
    private HttpServer server;
    private String url;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + new String(ex.getRequestBody().readAllBytes(), UTF_8) + " " + ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] answer = (ex.getRequestURI().getPath().equals("/text") ? "Service unavailable" : "{\"e\":0,\"r\":\"ok\"}").getBytes(UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The login's pairs, RefFBInvite without a value as the Facebook login sends it. */
    private static List<NameValuePair> pairs() {
        return Arrays.asList(new BasicNameValuePair("UserName", "an ñ&b"), new BasicNameValuePair("RefFBInvite", null));
    }

    @Test
    public void postSendsFormBodyGetSendsQueryAndAnswerIsParsed() {
        assertEquals("ok", new JSONRequest().makeHttpRequest(url + "login", API_Method.POST, pairs()).optString("r"));
        assertEquals(0, new JSONRequest().makeHttpRequest(url + "config", API_Method.GET, pairs()).optInt("e", -1));
        assertEquals(Arrays.asList("POST null UserName=an+%C3%B1%26b&RefFBInvite= application/x-www-form-urlencoded; charset=UTF-8",
                "GET UserName=an+%C3%B1%26b&RefFBInvite=  null"), seen);
    }

    @Test
    public void nonJsonAnswerAndFailedRequestGiveNull() {
        assertNull(new JSONRequest().makeHttpRequest(url + "text", API_Method.GET, pairs()));
        server.stop(0);
        assertNull(new JSONRequest().makeHttpRequest(url + "login", API_Method.POST, pairs()));
    }
}

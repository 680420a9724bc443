package com.norbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norbetra.json.Count;
import com.norbetra.json.LoadService;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ContentApiTest {

    @Test
    public void apiCountGivesTheTotalsOfEachCategory() throws Exception {
        Count count = new LoadService().apiCount();

        assertEquals(3, count.getLatifa());
        assertEquals(2, count.getSms());
        assertEquals(2, count.getSher());
        assertEquals(2, count.getSitata());
    }

    @Test
    public void aNon2xxAnswerIsAnException() {
        try {
            new LoadService().apiNode(Const._TYPE_LATIFA, 9999);
            fail();
        } catch (Exception e) {
            assertTrue(e.getCause().getMessage().contains("404"));
        }
    }

    @Test
    public void malformedJsonIsAnIOException() throws IOException {
        HttpServer malformed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        malformed.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"latifa\": [".getBytes());
            exchange.close();
        });
        malformed.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(malformed.getAddress().getPort()));
        try {
            new LoadService().apiCount();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
            assertTrue(e.getCause() instanceof JsonParseException);
        } finally {
            System.setProperty("http.proxyPort", port);
            malformed.stop(0);
        }
    }
}

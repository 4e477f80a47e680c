/*
 * Runs RequestManager and LocalFileManager against a JDK HttpServer on loopback that wraps every
 * answer in a returnCode/returnMsg/data envelope. answer() picks the envelope by path: /unpaid
 * fails with code 6004, /items carries ITEMS, and any other path echoes the request method and
 * body as data. Each test builds a request, run() enqueues it, and await() drives the Robolectric
 * main looper until the callback's onFinish sets its flag. The callbacks Raw and Items only record
 * what they receive, and the tests assert on those fields afterwards.
 */
package com.iflytek.lab.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * RequestManager against a loopback server that answers in the content server's envelope.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IflyApplication.class)
public class RequestManagerTest {

    private static final String ITEMS = "{\"items\":[{\"name\":\"甲\"},{\"name\":\"乙\"}]}";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so base has to be built from the bound
        // address afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, and answer() routes by path itself.
        server.createContext("/", this::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.equals("/unpaid")) {
            answer = "{\"returnCode\":\"6004\",\"returnMsg\":\"章节未购买\"}";
        } else {
            // JSONObject.quote escapes the method and body so each one sits in the envelope as a
            // JSON string.
            String data = path.equals("/items") ? ITEMS : "{\"method\":" + JSONObject.quote(exchange.getRequestMethod())
                    + ",\"body\":" + JSONObject.quote(read(exchange.getRequestBody())) + "}";
            answer = "{\"returnCode\":\"0000\",\"returnMsg\":\"\",\"data\":" + data + "}";
        }
        // The length is counted in UTF-8 bytes, not characters, because the Chinese message takes
        // several bytes per character.
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) {
        // With \A as the delimiter the whole stream is one token; an empty body has no token, so
        // read returns "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    @Test
    public void postSendsAFormBody() {
        Raw callback = run(Request.newInstance().post().url(base + "/echo").addParams("bookId", "7")
                .addParams("count", 2).callback(new Raw()));
        // For an Object callback the test expects the data object to arrive as a Map.
        Map<?, ?> result = (Map<?, ?>) callback.result;
        assertEquals("POST", result.get("method"));
        // The form body keeps the order the params were added, and the int 2 is sent as its text.
        assertEquals("bookId=7&count=2", result.get("body"));
    }

    @Test
    public void dataNodeListGoesThroughTheParsersParseList() {
        // ItemParser overrides only parse, so each element of data.items becomes an Item through
        // it.
        Items callback = run(Request.newInstance().url(base + "/items").dataNode("items").parser(ItemParser.class)
                .callback(new Items()));
        assertEquals(2, callback.result.size());
        assertEquals("乙", callback.result.get(1).name);
    }

    @Test
    public void typedListCallbackGetsItsItemsFromGson() {
        Items callback = new Items();
        // No parser is set here, so the conversion has only the callback's List<Item> type to go
        // by.
        run(Request.newInstance().url(base + "/items").dataNode("items").callback(callback));
        assertEquals("甲", callback.result.get(0).name);
    }

    @Test
    public void statusOtherThan0000ReachesOnFailureWithItsCode() {
        Raw callback = run(Request.newInstance().url(base + "/unpaid").callback(new Raw()));
        assertEquals("6004", callback.error.getCode());
        assertEquals("章节未购买", callback.error.getMessage());
        // onResponse never runs on a failed status, so result keeps its initial null.
        assertNull(callback.result);
    }

    @Test
    public void transportErrorReachesOnFailure() throws Exception {
        int closedPort;
        // Binding a socket to port 0 and then closing it yields a port that nothing listens on, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Raw callback = run(Request.newInstance().url("http://127.0.0.1:" + closedPort + "/echo").callback(new Raw()));
        assertEquals("-1000", callback.error.getCode());
        assertTrue(callback.error.getException() instanceof java.io.IOException);
    }

    @Test
    public void localFileManagerReadsTheNodeOfASavedAnswer() throws Exception {
        File file = File.createTempFile("fonts", ".json");
        FileUtils.writeDataToFile(file.getPath(), "{\"returnCode\":\"0000\",\"data\":" + ITEMS + "}");
        Items callback = new Items();
        // This reads the envelope from the temp file instead of going through RequestManager, so
        // the callback is awaited directly.
        LocalFileManager.newInstance().node("items").file(file.getPath()).callback(callback);
        await(callback);
        assertEquals("乙", callback.result.get(1).name);
    }

    /**
     * Enqueues the request and waits for its callback.
     */
    private <C extends ActionCallback> C run(Request request) {
        RequestManager.getInstance().enqueue(request);
        // The cast holds because every callback these tests pass to run implements Finished.
        return (C) await((Finished) request.getCallback());
    }

    /**
     * Runs the main looper until the callback has finished (10 s at most).
     */
    private Finished await(Finished callback) {
        // 1000 rounds of 10 ms give the 10 s limit; each round idles the main looper so that
        // callbacks posted to it run on the test thread.
        for (int i = 0; i < 1000 && !callback.finished(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no onFinish", callback.finished());
        return callback;
    }

    interface Finished {
        boolean finished();
    }

    static class Raw extends ActionCallback<Object> implements Finished {
        Object result;
        IflyException error;
        boolean finished;

        @Override public void onResponse(Object result) { this.result = result; }
        @Override public void onFailure(IflyException e) { error = e; }
        @Override public void onFinish() { finished = true; }
        @Override public boolean finished() { return finished; }
    }

    static class Items extends ActionCallback<List<Item>> implements Finished {
        List<Item> result;
        boolean finished;

        @Override public void onResponse(List<Item> result) { this.result = result; }
        /**
         * No test that uses Items expects a failure, so any failure fails the test.
         */
        @Override public void onFailure(IflyException e) { throw new AssertionError(e); }
        @Override public void onFinish() { finished = true; }
        @Override public boolean finished() { return finished; }
    }

    /**
     * The class is static, so an Item can be created without a test instance.
     */
    public static class Item {
        String name;
    }

    public static class ItemParser extends AbstractParser {
        @Override
        public Object parse(JSONObject json) {
            Item item = new Item();
            // optString gives "" when an element has no name.
            item.name = json.optString("name");
            return item;
        }
    }
}

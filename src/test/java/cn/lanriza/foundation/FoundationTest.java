/*
 * Robolectric tests for the foundation helpers: PostJson against a loopback HttpServer, JsonUtil
 * parsing, DataStore persistence, IOUtil stream reading and Message lookup by code. Network
 * failures are expected back as Message JSON strings rather than exceptions. HTTP error statuses
 * are expected as a typed reply carrying the status code and reason.
 */
package cn.lanriza.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.lanriza.foundation.message.Message;
import cn.lanriza.foundation.network.PostJson;
import cn.lanriza.foundation.storage.DataStore;
import cn.lanriza.foundation.util.IOUtil;
import cn.lanriza.foundation.util.JsonUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * The type PostJson fills from the reply; its public fields match the JSON keys code, message
     * and echo.
     */
    public static class Reply {
        public String code;
        public String message;
        public String echo;
    }

    @Test
    public void postJsonSendsJsonAndReadsTypedReply() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = IOUtilReader.read(exchange);
                // The request body is spliced in raw as the echo value, so echo arrives as nested
                // JSON text that JsonUtil.toMap parses a second time.
                byte[] out = ("{\"code\":\"000000\",\"message\":\"成功\",\"echo\":" + body + "}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        server.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, String> send = new HashMap<String, String>();
            send.put("name", "张三");
            Reply reply = PostJson.post(base + "/echo", send, Reply.class);
            assertEquals("000000", reply.code);
            assertEquals("张三", JsonUtil.toMap(reply.echo).get("name"));

            // A 404 still yields a Reply, with the status code as text in code and the reason
            // phrase in message.
            Reply notFound = PostJson.post(base + "/missing", send, Reply.class);
            assertEquals("404", notFound.code);
            assertEquals("Not Found", notFound.message);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void postJsonErrorsBecomeMessageJson() throws Exception {
        // A URL without a scheme cannot be parsed, so no connection is made and the
        // MALFORMED_URL_EXCEPTION JSON comes back.
        assertEquals(Message.MALFORMED_URL_EXCEPTION.toJsonString(), PostJson.post("no-scheme/x", "{}"));
        int port;
        // Binding to port 0 and closing the socket again leaves a port with no listener, so the
        // POST fails to connect and reports IO_EXCEPTION.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        port = socket.getLocalPort();
        socket.close();
        assertEquals(Message.IO_EXCEPTION.toJsonString(), PostJson.post("http://127.0.0.1:" + port + "/x", "{}"));
    }

    @Test
    public void jsonToMapKeepsNestedAsTextAndIgnoresMalformed() {
        // Nested objects and arrays are kept as their JSON text and numbers become strings; text
        // that fails to parse yields an empty map.
        Map<String, String> map = JsonUtil.toMap("{\"a\":1,\"b\":{\"c\":\"d\"},\"e\":[1,2]}");
        assertEquals("1", map.get("a"));
        assertEquals("d", JsonUtil.toMap(map.get("b")).get("c"));
        assertEquals("[1,2]", map.get("e"));
        assertTrue(JsonUtil.toMap("{not json").isEmpty());
    }

    @Test
    public void dataStoreSavesAndReadsBack() {
        DataStore store = new DataStore(RuntimeEnvironment.getApplication());
        store.save("one", "1");
        Map<String, String> many = new HashMap<String, String>();
        many.put("two", "2");
        store.save(many);
        // A fresh DataStore still reads both values, so they outlive the instance that wrote them.
        DataStore again = new DataStore(RuntimeEnvironment.getApplication());
        assertEquals("1", again.get("one"));
        Map<String, String> got = again.get(Arrays.asList("two", "absent"));
        assertEquals("2", got.get("two"));
        // A key that was never saved maps to an empty string.
        assertEquals("", got.get("absent"));
    }

    @Test
    public void ioUtilReadsEmptyAndRejectsNull() throws Exception {
        assertEquals("", IOUtil.readFromStream(new ByteArrayInputStream(new byte[0])));
        // The second argument names the charset for decoding, here GBK.
        assertEquals("汉字", IOUtil.readFromStream(new ByteArrayInputStream("汉字".getBytes("GBK")), "GBK"));
        try {
            IOUtil.readFromStream(null);
            fail();
        } catch (Exception e) {
            assertEquals("输入流为null", e.getMessage());
        }
    }

    @Test
    public void messageByCode() {
        assertEquals(Message.CIPHER_ERROR, Message.getInstanceByCode("800704"));
        // Any code without a matching entry falls back to UNKNOWN_ERROR.
        assertEquals(Message.UNKNOWN_ERROR, Message.getInstanceByCode("123"));
    }

    /**
     * Wraps IOUtil's checked Exception in an IOException so it can be thrown from
     * HttpHandler.handle.
     */
    private static class IOUtilReader {
        static String read(HttpExchange exchange) throws IOException {
            try {
                return IOUtil.readFromStream(exchange.getRequestBody());
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }
}

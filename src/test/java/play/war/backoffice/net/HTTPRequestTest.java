/*
 * Checks HTTPRequest against a local EventsServer, which each test starts on a free port before
 * pointing the static serverAddress at it, and stops afterwards.
 */
package play.war.backoffice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eventsserver.EventsServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPRequestTest {
    /**
     * Three typed parameters, where "Ann+Lee" is form encoding for a space and reaches the server
     * as "Ann Lee".
     */
    private static final String GET_EVENT = "p1name=level&p1type=Integer&p1value=3"
            + "&p2name=hero&p2type=String&p2value=Ann+Lee&p3name=score&p3type=Double&p3value=2.5";
    private EventsServer server;
    private String body;
    private int code;
    /**
     * Assertions read these right after sendGet or sendPost, so they rely on the listener having
     * run before that call returns.
     */
    private final ResponseListener listener = (response, code) -> {
        this.body = response;
        this.code = code;
    };

    @Before
    public void startServer() throws IOException {
        server = new EventsServer(0);
        HTTPRequest.serverAddress = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendGetAppendsTheTimeAndTheHash() {
        HTTPRequest.sendGet(GET_EVENT, listener);
        assertEquals(200, code);
        assertEquals(EventsServer.ACCEPTED, body);
        Map<String, String> event = server.events().get(0);
        assertEquals("Ann Lee", event.get("p2value"));
        // The event arrives with two more parameters after the three given, the client time and
        // the hash, and the server stores it only when the hash matches.
        assertEquals("bo_ClientTime", event.get("p4name"));
        assertEquals("bo_HashSum", event.get("p5name"));
    }

    @Test
    public void sendPostSendsTheConvertedEvent() {
        HTTPRequest.sendPost("p1name=bo_AppId&p1type=String&p1value=app-7"
                + "&p2name=title&p2type=String&p2value=say+%22hi%22"
                + "&p3name=level&p3type=Integer&p3value=3&p4name=score&p4type=Double&p4value=2.5", listener);
        assertEquals(200, code);
        assertEquals(EventsServer.ACCEPTED, body);
        Map<String, String> event = server.events().get(0);
        // bo_AppId becomes the AppId field, while the rest go into the Params JSON grouped by
        // type: strings under "s" with quotes escaped, doubles under "d".
        assertEquals("app-7", event.get("AppId"));
        String params = event.get("Params");
        assertTrue(params, params.contains("\"s\":[{\"title\":\"say \\\"hi\\\"\"}]"));
        assertTrue(params, params.contains("\"d\":[{\"score\":2.5}]"));
        assertTrue(params, params.contains("{\"level\":3}"));
    }

    @Test
    public void listenerCodes() throws IOException {
        HTTPRequest.sendGet("", listener);
        // An empty event, and a POST event without bo_AppId, both give -1.
        assertEquals(-1, code);
        HTTPRequest.sendPost("p1name=level&p1type=Integer&p1value=3", listener);
        assertEquals(-1, code);

        HTTPRequest.serverAddress = "http://127.0.0.1:" + server.port() + "/missing/";
        HTTPRequest.sendPost("p1name=bo_AppId&p1type=String&p1value=app-7", listener);
        // The server answers 404 on any other path, and the listener gets that code with a null
        // body.
        assertEquals(404, code);
        assertNull(body);

        try (ServerSocket socket = new ServerSocket(0)) {
            // Once the socket closes, nothing listens on that port, so the send cannot connect and
            // gives -2.
            HTTPRequest.serverAddress = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        HTTPRequest.sendGet(GET_EVENT, listener);
        assertEquals(-2, code);
        // None of the four sends in this test was stored.
        assertEquals(0, server.events().size());
    }
}

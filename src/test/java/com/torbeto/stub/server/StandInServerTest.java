// Checks the stand-in for the office server end to end: TLS WebSocket login, chat relay, HTTPS lookup.
package com.torbeto.stub.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.security.cert.X509Certificate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** The stand-in office server over TLS, with a plain WebSocket client and the data of stubs/server/data.json. */
public class StandInServerTest {
    private static StandInServer sServer;
    private static HttpClient sHttp;

    @BeforeClass
    public static void start() throws Exception {
        sServer = new StandInServer(0, 0);
        sServer.start();
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        sHttp = HttpClient.newBuilder().sslContext(ssl).build();
    }

    @AfterClass
    public static void stop() throws Exception {
        sServer.stop();
    }

    @Test
    public void loginChecksPassword() throws Exception {
        App app = new App();
        app.send("login.auth", "{\"loginID\":\"alice\",\"loginPWD\":\"wrong\",\"enterpriseNo\":\"demo01\"}");
        assertEquals(6, app.next("login.auth").getAsJsonObject("rc").get("returnCode").getAsInt());
        app.send("login.auth", "{\"loginID\":\"alice\",\"loginPWD\":\"alice123\",\"enterpriseNo\":\"demo01\"}");
        JsonObject reply = app.next("login.auth");
        assertEquals(0, reply.getAsJsonObject("rc").get("returnCode").getAsInt());
        assertEquals("1001@employee", reply.getAsJsonObject("data").getAsJsonObject("userProfile").get("jid").getAsString());
    }

    @Test
    public void chatTextReachesReceiverAndSender() throws Exception {
        App alice = new App().login("alice", "alice123");
        App bob = new App().login("bob", "bob123");
        alice.send("chat.sendTextMsg", "{\"packetId\":\"p1\",\"receiverJid\":\"1002@employee\",\"content\":\"hi\"}");
        JsonObject received = bob.next("ChatEvent").getAsJsonObject("data");
        assertEquals("1001@employee", received.get("fromJid").getAsString());
        assertEquals("hi", received.getAsJsonObject("data").get("content").getAsString());
        long id = alice.next("chat.sendTextMsg").get("data").getAsLong();
        assertEquals(id, received.get("id").getAsLong());
    }

    @Test
    public void enterpriseLookupNamesThisServer() throws Exception {
        String body = sHttp.send(HttpRequest.newBuilder(URI.create("https://localhost:" + sServer.getPort()
                + "/ucrm/enterprise/lookup?enterpriseNo=demo01")).build(), HttpResponse.BodyHandlers.ofString()).body();
        JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
        assertEquals(sServer.getPort(), data.get("externalPort").getAsInt());
    }

    /** One app connection: sends frames and waits for those of a type. */
    private static class App implements WebSocket.Listener {
        private final BlockingQueue<JsonObject> mFrames = new LinkedBlockingQueue<>();
        private final StringBuilder mText = new StringBuilder();
        private final WebSocket mWs;

        App() throws Exception {
            mWs = sHttp.newWebSocketBuilder().buildAsync(URI.create("wss://localhost:" + sServer.getPort() + "/ucrm/cmd.ws"), this)
                    .get(5, TimeUnit.SECONDS);
        }

        App login(String account, String password) throws Exception {
            send("login.auth", "{\"loginID\":\"" + account + "\",\"loginPWD\":\"" + password + "\",\"enterpriseNo\":\"demo01\"}");
            next("login.auth");
            return this;
        }

        void send(String type, String para) throws Exception {
            mWs.sendText("{\"type\":\"" + type + "\",\"para\":" + para + "}", true).get(5, TimeUnit.SECONDS);
        }

        JsonObject next(String type) throws Exception {
            while (true) {
                JsonObject frame = mFrames.poll(5, TimeUnit.SECONDS);
                if (frame == null || frame.get("type").getAsString().equals(type)) {
                    return frame;
                }
            }
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            mText.append(data);
            if (last) {
                mFrames.add(JsonParser.parseString(mText.toString()).getAsJsonObject());
                mText.setLength(0);
            }
            webSocket.request(1);
            return null;
        }
    }
}

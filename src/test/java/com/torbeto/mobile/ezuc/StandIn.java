package com.torbeto.mobile.ezuc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stub.server.StandInServer;

import org.json.JSONException;
import org.json.JSONObject;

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
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The stand-in office server for a test, on free ports, and the app's settings pointed at it as
 * the enterprise page leaves them. The app reaches it at its external address (the office's fixed
 * port 8443 may be taken by another test run on this machine).
 */
public final class StandIn {
    public static final String ENTERPRISE_NO = "demo01";
    private static volatile int sPort;

    private StandIn() {
    }

    public static StandInServer start(Context ctx) throws Exception {
        return start(ctx, 0);
    }

    /** On the port (0: a free one); 8443 when the app asks the enterprise directory (localhost:8443). */
    public static StandInServer start(Context ctx, int port) throws Exception {
        AppProcess.fresh(ctx);
        StandInServer server = new StandInServer(port, 0);
        server.start();
        sPort = server.getPort();
        PreferencesUtil.setEnterpriseNoMode(ctx, "MODE_ENT_NO");
        PreferencesUtil.setEnterpriseNo(ctx, ENTERPRISE_NO);
        PreferencesUtil.setServerAddress(ctx, "localhost", "localhost", String.valueOf(sPort));
        PreferencesUtil.setForceExternalIP(ctx, 1);
        return server;
    }

    /** Logs the account in through WebAgent, as the account page does, and waits for the reply. */
    public static void login(Context ctx, String account, String password) {
        PreferencesUtil.setLoginInfo(ctx, account, password);
        WebAgent.getInstance(ctx).login(1);
        waitFor(() -> WebAgent.isLogin, 10000);
    }

    /** Runs the main looper until the condition holds; false when it still fails after ms. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Ends the app's link and agents, then the server, and wipes the user's data as a change of
     * user does (the database stays open from one test to the next).
     */
    public static void stop(Context ctx, StandInServer server) throws Exception {
        WebAgent.getInstance(ctx).cleanConnection();
        WebAgent.isLogin = false;
        server.stop();
        AppProcess.end(ctx);
    }

    /** Another account's connection to the stand-in, as another device of the office would be. */
    public static class Peer implements WebSocket.Listener {
        private final BlockingQueue<JSONObject> mFrames = new LinkedBlockingQueue<>();
        private final StringBuilder mText = new StringBuilder();
        private final WebSocket mWs;
        private final HttpClient mHttp;
        private final String mAccessKey;

        public Peer(String account, String password) throws Exception {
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
            mHttp = HttpClient.newBuilder().sslContext(ssl).build();
            mWs = mHttp.newWebSocketBuilder()
                    .buildAsync(URI.create("wss://localhost:" + sPort + "/ucrm/cmd.ws"), this).get(5, TimeUnit.SECONDS);
            send("login.auth", new JSONObject().put("loginID", account).put("loginPWD", password).put("enterpriseNo", ENTERPRISE_NO));
            mAccessKey = next("login.auth").getJSONObject("data").getString("accessKey");
        }

        /** Uploads a file as the app does before sending it; its download URL. */
        public String upload(String fileName, byte[] file) throws Exception {
            String head = "--b\r\nContent-Disposition: form-data; name=\"accessKey\"\r\n\r\n" + mAccessKey
                    + "\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n";
            HttpRequest request = HttpRequest.newBuilder(URI.create("https://localhost:" + sPort + "/ucrm/file/uploadFile"))
                    .header("Content-Type", "multipart/form-data; boundary=b").POST(HttpRequest.BodyPublishers.concat(
                            HttpRequest.BodyPublishers.ofString(head), HttpRequest.BodyPublishers.ofByteArray(file),
                            HttpRequest.BodyPublishers.ofString("\r\n--b--\r\n"))).build();
            return new JSONObject(mHttp.send(request, HttpResponse.BodyHandlers.ofString()).body()).getString("fileDownloadUrl");
        }

        public void send(String type, JSONObject para) throws Exception {
            mWs.sendText(new JSONObject().put("type", type).put("para", para).toString(), true).get(5, TimeUnit.SECONDS);
        }

        /** The next frame of the type, or null after 5 s. */
        public JSONObject next(String type) throws Exception {
            while (true) {
                JSONObject frame = mFrames.poll(5, TimeUnit.SECONDS);
                if (frame == null || type.equals(frame.optString("type"))) {
                    return frame;
                }
            }
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            mText.append(data);
            if (last) {
                try {
                    mFrames.add(new JSONObject(mText.toString()));
                }
                catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                mText.setLength(0);
            }
            webSocket.request(1);
            return null;
        }
    }
}

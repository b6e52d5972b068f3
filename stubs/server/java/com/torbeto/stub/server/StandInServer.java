// Stand-in for the office server: serves the command WebSocket (/ucrm/cmd.ws) and the app's HTTPS
// paths on one TLS port (default 8443) with the self-signed stubs/server/keystore.p12, and starts
// the SIP side (SipRegistrar) with the SIP accounts; Office answers from stubs/server/data.json.
package com.torbeto.stub.server;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.MultiPart;
import org.eclipse.jetty.http.MultiPartConfig;
import org.eclipse.jetty.http.MultiPartFormData;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.BufferUtil;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Start: {@code mvn -q -B test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.torbeto.stub.server.StandInServer [-Dexec.arguments=<port>,<sip port>]}
 * from the project directory (exec.args would reach the build's own exec step); the SIP port
 * defaults to the first site's sipPort in data.json.
 */
public class StandInServer {
    private static final String DIR = "stubs/server/";
    private static final long HEARTBEAT_SEC = 30;

    private final Server mServer = new Server();
    private final Office mOffice;
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
    private final MultiPartConfig mMultiPart;
    private final int mSipPort;
    private SipRegistrar mSip;

    /** Port 0 takes a free port; a negative SIP port takes the first site's sipPort. */
    public StandInServer(int port, int sipPort) throws IOException {
        mOffice = new Office(Paths.get(DIR + "data.json"));
        mSipPort = sipPort < 0 ? mOffice.sipPort() : sipPort;
        mMultiPart = new MultiPartConfig.Builder().location(Files.createTempDirectory("standin"))
                .maxPartSize(-1).maxSize(-1).build();
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(DIR + "keystore.p12");
        ssl.setKeyStorePassword("standin");
        HttpConfiguration http = new HttpConfiguration();
        SecureRequestCustomizer secure = new SecureRequestCustomizer();
        // the app reaches the server by any name or address
        secure.setSniHostCheck(false);
        http.addCustomizer(secure);
        ServerConnector connector = new ServerConnector(mServer, new SslConnectionFactory(ssl, "http/1.1"),
                new HttpConnectionFactory(http));
        connector.setPort(port);
        mServer.addConnector(connector);
        WebSocketUpgradeHandler webSocket = WebSocketUpgradeHandler.from(mServer, container -> {
            container.setIdleTimeout(Duration.ofSeconds(HEARTBEAT_SEC * 4));
            container.addMapping("/ucrm/cmd.ws", (request, response, callback) -> mOffice.new Link());
        });
        webSocket.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {
                return https(request, response, callback);
            }
        });
        mServer.setHandler(webSocket);
    }

    public void start() throws Exception {
        mSip = new SipRegistrar(mSipPort, mOffice.sipAccounts());
        mSip.setCalls(mOffice);
        mServer.start();
        mOffice.setPorts(getPort(), mSip.getPort());
        mOffice.setSipRegistrar(mSip);
        mTimer.scheduleAtFixedRate(mOffice::heartbeat, HEARTBEAT_SEC, HEARTBEAT_SEC, TimeUnit.SECONDS);
    }

    public void stop() throws Exception {
        mTimer.shutdownNow();
        mServer.stop();
        mSip.close();
    }

    /** The office offers a newer app build from now on (see Office.releaseApp). */
    public void releaseApp(int versionCode, String versionName) {
        mOffice.releaseApp(versionCode, versionName);
    }

    /** The SIP side, to ring the app's phone. */
    public SipRegistrar getSipRegistrar() {
        return mSip;
    }

    public int getPort() {
        return ((ServerConnector) mServer.getConnectors()[0]).getLocalPort();
    }

    private boolean https(Request request, Response response, Callback callback) throws Exception {
        Fields form = new Fields();
        String fileName = null;
        byte[] file = null;
        String contentType = request.getHeaders().get(HttpHeader.CONTENT_TYPE);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            try (MultiPartFormData.Parts parts = MultiPartFormData.getParts(request, request, quoteBoundary(contentType), mMultiPart)) {
                for (MultiPart.Part part : parts) {
                    if (part.getFileName() != null) {
                        fileName = part.getFileName();
                        file = BufferUtil.toArray(Content.Source.asByteBuffer(part.getContentSource()));
                    }
                    else {
                        form.add(part.getName(), part.getContentAsString(StandardCharsets.UTF_8));
                    }
                }
            }
        }
        String path = Request.getPathInContext(request);
        Object answer = mOffice.http(path, Request.extractQueryParameters(request), form, fileName, file);
        System.out.println("https " + path + " " + (answer instanceof Integer ? answer : answer == null ? 404 : 200));
        if (answer == null || answer instanceof Integer) {
            Response.writeError(request, response, callback, answer == null ? 404 : (Integer) answer);
            return true;
        }
        byte[] body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        String type = answer instanceof byte[] ? URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body)) : null;
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, answer instanceof byte[] ? type != null ? type
                : "application/octet-stream" : "application/json; charset=UTF-8");
        response.write(true, ByteBuffer.wrap(body), callback);
        return true;
    }

    /** The app's boundaries ("===&lt;uuid&gt;===") hold '=', which Jetty reads only from a quoted value. */
    private static String quoteBoundary(String contentType) {
        int at = contentType.indexOf("boundary=");
        return at < 0 || contentType.startsWith("\"", at + 9) ? contentType
                : contentType.substring(0, at + 9) + '"' + contentType.substring(at + 9) + '"';
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                args.length > 1 ? Integer.parseInt(args[1]) : -1);
        server.start();
        System.out.println("stand-in office server on https://localhost:" + server.getPort() + " (wss .../ucrm/cmd.ws), SIP on "
                + server.mSip.getPort());
        server.mServer.join();
    }
}

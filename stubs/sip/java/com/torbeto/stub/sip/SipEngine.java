// Stand-in for the SIP engine under PhoneAgent. The real engine drives audio, camera and the PBX's
// SIP side; this one has no media and speaks a line-based text protocol over TCP to the stand-in
// server's SIP side (SipRegistrar), which answers calls itself.
package com.torbeto.stub.sip;

import android.view.Surface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One connection, two call lines (0 and 1). Requests are written in order on a thread of the engine,
 * so the caller never blocks; replies and server requests reach the Listener on the engine's reading
 * thread.
 * <pre>
 * to the server                           from the server
 * REGISTER user password                  REGISTERED | FORBIDDEN
 * INVITE line callId number audio|video   ANSWERED line videoWidth videoHeight (0 0: voice)
 * ANSWER line audio|video                 INVITE line callId number audio|video [name]
 * BYE line                                BYE line [transfer]
 * HOLD line | RESUME line                 HELD line | RESUMED line
 * REFER line target
 * DTMF line digit ms, MUTE line 0|1, RECORD line 0|1
 * </pre>
 */
public class SipEngine {

    public interface Listener {
        /** 1 while not registered (refused, or the connection is lost), 2 once registered. */
        void onRegistration(int state);

        void onIncomingCall(int line, String callId, String number, String name, boolean video);

        /** The far end took the outgoing call; its video size, 0 by 0 for a voice call. */
        void onAnswered(int line, int videoWidth, int videoHeight);

        void onHold(int line, boolean held);

        /** The call on the line is over; reason "transfer" after the far end took a transfer. */
        void onEnded(int line, String reason);
    }

    private final Listener mListener;
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private volatile Socket mSocket;
    private PrintWriter mOut;

    public SipEngine(Listener listener) {
        mListener = listener;
    }

    /** Registers on the open connection, or connects first. */
    public void register(String host, int port, String user, String password) {
        mSender.execute(() -> {
            if (mSocket == null) {
                try {
                    Socket socket = new Socket(host, port);
                    mOut = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                    mSocket = socket;
                    new Thread(() -> read(socket), "sip-engine").start();
                } catch (IOException e) {
                    mListener.onRegistration(1);
                    return;
                }
            }
            mOut.println("REGISTER " + user + " " + password);
        });
    }

    public void invite(int line, String callId, String number, boolean video) {
        send("INVITE " + line + " " + callId + " " + number + (video ? " video" : " audio"));
    }

    public void answer(int line, boolean video) {
        send("ANSWER " + line + (video ? " video" : " audio"));
    }

    /** Hangs up, cancels or rejects the call on the line; the line is reported ended. */
    public void bye(int line) {
        send("BYE " + line);
        mSender.execute(() -> mListener.onEnded(line, null));
    }

    public void hold(int line, boolean hold) {
        send((hold ? "HOLD " : "RESUME ") + line);
    }

    public void refer(int line, String target) {
        send("REFER " + line + " " + target);
    }

    public void dtmf(int line, char digit, int ms) {
        send("DTMF " + line + " " + digit + " " + ms);
    }

    public void mute(int line, boolean mute) {
        send("MUTE " + line + (mute ? " 1" : " 0"));
    }

    public void record(int line, boolean record) {
        send("RECORD " + line + (record ? " 1" : " 0"));
    }

    /** Where the far end's video is drawn and the camera previewed: no media here, nothing to draw. */
    public void setVideo(Surface remote, Surface preview, boolean frontCamera, int rotation) {
    }

    /** Whether the engine's media must keep running in the background: no media here. */
    public void setForeground(boolean foreground) {
    }

    /** Closes the connection and stops the engine; requests not sent yet are dropped, no further reports. */
    public void shutdown() {
        Socket socket = mSocket;
        mSocket = null;
        mSender.shutdown();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void send(String request) {
        mSender.execute(() -> {
            if (mSocket != null) {
                mOut.println(request);
            }
        });
    }

    private void read(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String text;
            while ((text = in.readLine()) != null) {
                String[] p = text.split(" ", 6);
                switch (p[0]) {
                    case "REGISTERED" -> mListener.onRegistration(2);
                    case "FORBIDDEN" -> mListener.onRegistration(1);
                    case "INVITE" -> mListener.onIncomingCall(Integer.parseInt(p[1]), p[2], p[3],
                            p.length > 5 ? p[5] : null, "video".equals(p[4]));
                    case "ANSWERED" -> mListener.onAnswered(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
                    case "HELD", "RESUMED" -> mListener.onHold(Integer.parseInt(p[1]), "HELD".equals(p[0]));
                    case "BYE" -> mListener.onEnded(Integer.parseInt(p[1]), p.length > 2 ? p[2] : null);
                    default -> {
                    }
                }
            }
        } catch (IOException ignored) {
        }
        // A connection the engine did not close itself was lost.
        if (socket == mSocket) {
            mSocket = null;
            mListener.onRegistration(1);
        }
    }
}

// Stand-in for the PBX's SIP side: registers the app's SIP engine stand-in (com.torbeto.stub.sip.SipEngine,
// which describes the line protocol), answers its calls after a moment and can ring it; the server has it
// join the far ends of a two-step transfer, park calls and bring calls into a meet-me call. No media.
package com.torbeto.stub.server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Accepts SIP connections on a port and checks REGISTER against the accounts it was given. */
public class SipRegistrar implements Closeable {
    /** How long the far end rings before it answers an outgoing call. */
    private static final long ANSWER_DELAY_MS = 300;

    private final ServerSocket mServer;
    private final Map<String, String> mAccounts;
    private final Map<String, Client> mRegistered = new ConcurrentHashMap<>();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
    /** The far ends a two-step transfer joined ("201 203"), in order. */
    private final List<String> mJoined = new CopyOnWriteArrayList<>();
    /** Parked far ends by park orbit. */
    private final Map<Integer, String> mParked = new ConcurrentHashMap<>();

    /** Port 0 takes a free port; accounts map SIP user names to passwords. */
    public SipRegistrar(int port, Map<String, String> accounts) throws IOException {
        mServer = new ServerSocket(port);
        mAccounts = accounts;
        new Thread(this::accept, "sip-registrar").start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** Who hears of the calls carried from now on. */
    public void setCalls(Calls calls) {
        mCallsHeard = calls;
    }

    private volatile Calls mCallsHeard;

    /** What the office hears of the calls the registrar carries; caller and callee are SIP users or numbers. */
    public interface Calls {
        /** The callee took the call. */
        void answered(String callId, String caller, String callee);

        /** The call is over; declined when the callee turned it down while it rang. */
        void ended(String callId, String caller, String callee, boolean answered, boolean declined);
    }

    /** A call on a line, as the office hears of it. */
    private static class Call {
        final String mId;
        final String mCaller;
        final String mCallee;
        volatile boolean mAnswered;

        Call(String id, String caller, String callee) {
            mId = id;
            mCaller = caller;
            mCallee = callee;
        }
    }

    /** Rings the registered user on a free line; false when the user is not registered or both lines are busy. */
    public boolean ring(String user, String number, String name, boolean video) {
        Client client = mRegistered.get(user);
        if (client == null) {
            return false;
        }
        for (int line = 0; line < 2; line++) {
            String callId = UUID.randomUUID().toString();
            if (client.mCalls.putIfAbsent(line, callId) == null) {
                client.send("INVITE " + line + " " + callId + " " + number + (video ? " video " : " audio ") + name);
                client.mCarried.put(line, new Call(callId, number, user));
                return true;
            }
        }
        return false;
    }

    /**
     * A two-step transfer: joins the far ends of the user's two calls, which the user's phone hears
     * end as transferred. False unless both lines have a call.
     */
    public boolean join(String user) {
        Client client = mRegistered.get(user);
        if (client == null || client.mCalls.size() < 2) {
            return false;
        }
        mJoined.add(client.farEnd(0) + " " + client.farEnd(1));
        client.end(1, " transfer");
        client.end(0, " transfer");
        return true;
    }

    /**
     * Brings the far end of the user's consult call (line 1) into the meet-me call of the number and
     * ends that line on the phone. A three-way call brings the far end of line 0 and the user there
     * too: the phone hears its held line 0 resume, now in that call. False unless both lines have a call.
     */
    public boolean conference(String user, String number, boolean threeWay) {
        Client client = mRegistered.get(user);
        if (client == null || client.mCalls.size() < 2) {
            return false;
        }
        List<String> parties = threeWay ? List.of(client.farEnd(0), client.farEnd(1)) : List.of(client.farEnd(1));
        client.mCarried.remove(1);
        client.end(1, "");
        for (String party : parties) {
            client.answered(new Call(UUID.randomUUID().toString(), party, number));
        }
        if (threeWay) {
            Call mine = new Call(client.mCalls.get(0), user, number);
            client.mCarried.put(0, mine);
            client.answered(mine);
            client.send("RESUMED 0");
        }
        return true;
    }

    /** Parks the user's call of the SIP call id in the first free orbit from 701, ending it on the phone; 0 without that call. */
    public int park(String user, String callId) {
        Client client = mRegistered.get(user);
        for (int line = 0; client != null && line < 2; line++) {
            if (callId.equals(client.mCalls.get(line))) {
                int orbit = 701;
                while (mParked.putIfAbsent(orbit, client.farEnd(line)) != null) {
                    orbit++;
                }
                client.end(line, "");
                return orbit;
            }
        }
        return 0;
    }

    /** The far ends two-step transfers joined, as "201 203". */
    public List<String> joined() {
        return new ArrayList<>(mJoined);
    }

    /** The parked far ends by orbit. */
    public Map<Integer, String> parked() {
        return Map.copyOf(mParked);
    }

    /** What the registered user's phone asked for on its lines, in order ("DTMF 0 5 250", "REFER 0 203", ...). */
    public List<String> requests(String user) {
        Client client = mRegistered.get(user);
        return client == null ? List.of() : new ArrayList<>(client.mRequests);
    }

    /** The far ends of the user's calls hang up, ringing or not; false when the user has none. */
    public boolean hangUp(String user) {
        Client client = mRegistered.get(user);
        boolean any = false;
        for (int line = 0; client != null && line < 2; line++) {
            if (client.mCalls.remove(line) != null) {
                client.send("BYE " + line);
                client.ended(line, false);
                any = true;
            }
        }
        return any;
    }

    @Override
    public void close() throws IOException {
        mTimer.shutdownNow();
        mServer.close();
        for (Client client : mRegistered.values()) {
            client.mSocket.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Client client = new Client(mServer.accept());
                new Thread(client, "sip-registrar-client").start();
            }
        } catch (IOException ignored) {
            // closed
        }
    }

    private class Client implements Runnable {
        private final Socket mSocket;
        private final PrintWriter mOut;
        /** Call id per line in use. */
        private final Map<Integer, String> mCalls = new ConcurrentHashMap<>();
        private final List<String> mRequests = new CopyOnWriteArrayList<>();
        private String mUser;
        private final Map<Integer, Call> mCarried = new ConcurrentHashMap<>();

        Client(Socket socket) throws IOException {
            mSocket = socket;
            mOut = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        }

        synchronized void send(String text) {
            mOut.println(text);
        }

        /** The number at the other end of the line's call: whichever of its caller and callee this user is not. */
        String farEnd(int line) {
            Call call = mCarried.get(line);
            return mUser.equals(call.mCaller) ? call.mCallee : call.mCaller;
        }

        /** Ends the line's call on the phone, with " transfer" or no reason. */
        void end(int line, String reason) {
            mCalls.remove(line);
            send("BYE " + line + reason);
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8))) {
                String text;
                while ((text = in.readLine()) != null) {
                    handle(text.split(" ", 5));
                }
            } catch (IOException ignored) {
                // the app went away
            }
            if (mUser != null) {
                mRegistered.remove(mUser, this);
            }
        }

        private void handle(String[] p) {
            if ("REGISTER".equals(p[0])) {
                boolean ok = p.length > 2 && p[2].equals(mAccounts.get(p[1]));
                if (ok) {
                    mUser = p[1];
                    mRegistered.put(mUser, this);
                }
                send(ok ? "REGISTERED" : "FORBIDDEN");
                return;
            }
            if (mUser == null || p.length < 2) {
                send("FORBIDDEN");
                return;
            }
            mRequests.add(String.join(" ", p));
            int line = Integer.parseInt(p[1]);
            switch (p[0]) {
                case "INVITE" -> {
                    String callId = p[2];
                    mCalls.put(line, callId);
                    String size = "video".equals(p[4]) ? " 640 480" : " 0 0";
                    mCarried.put(line, new Call(callId, mUser, p[3]));
                    mTimer.schedule(() -> {
                        if (callId.equals(mCalls.get(line))) {
                            send("ANSWERED " + line + size);
                            answered(mCarried.get(line));
                        }
                    }, ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
                }
                case "BYE" -> {
                    mCalls.remove(line);
                    ended(line, true);
                }
                case "ANSWER" -> answered(mCarried.get(line));
                case "HOLD" -> send("HELD " + line);
                case "RESUME" -> send("RESUMED " + line);
                case "REFER" -> {
                    mCalls.remove(line);
                    ended(line, true);
                    send("BYE " + line + " transfer");
                }
                default -> {
                    // DTMF, MUTE and RECORD need no reply
                }
            }
        }

        /** The office hears that the call was answered. */
        void answered(Call call) {
            Calls heard = mCallsHeard;
            if (call != null && !call.mAnswered) {
                call.mAnswered = true;
                if (heard != null) {
                    heard.answered(call.mId, call.mCaller, call.mCallee);
                }
            }
        }

        /** The office hears that the call on the line is over; byPhone: this phone ended it. */
        void ended(int line, boolean byPhone) {
            Call call = mCarried.remove(line);
            Calls heard = mCallsHeard;
            if (call != null && heard != null) {
                heard.ended(call.mId, call.mCaller, call.mCallee, call.mAnswered, byPhone && !call.mAnswered && mUser.equals(call.mCallee));
            }
        }
    }
}

package com.torbeto.mobile.ezuc.connection.web;

import android.util.Log;

import com.torbeto.mobile.ezuc.callback.WebCallBack;
import com.torbeto.mobile.ezuc.util.CommonUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.SocketTimeoutException;
import java.net.URI;

import javax.net.ssl.SSLParameters;

/**
 * The command WebSocket to the server. Over wss it accepts the server's self-signed certificate
 * and host name, as CommonUtil.trustAll does for https. Text frames go to the CommandResultHandler;
 * open, close and errors go to the WebCallBack, except after cleanConnection, which ends the link
 * quietly.
 */
public class WebConnectionImpl extends WebSocketClient {
    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;

    private final WebCallBack mCallback;
    private CommandResultHandler mResultHandler;
    private volatile boolean mOpened;
    private volatile boolean mCleaned;

    public WebConnectionImpl(URI uri, WebCallBack callback) {
        super(uri, new Draft_6455(), null, CONNECT_TIMEOUT_MS);
        mCallback = callback;
        if ("wss".equalsIgnoreCase(uri.getScheme())) {
            setSocketFactory(CommonUtil.trustAllContext().getSocketFactory());
        }
    }

    public void setCommandResultHandler(CommandResultHandler handler) {
        mResultHandler = handler;
    }

    /** False when the link is not open. */
    public boolean sendTextMessage(String text) {
        if (!isOpen()) {
            Log.w("WebConnectionImpl", "not open, dropped: " + text);
            return false;
        }
        try {
            send(text);
            return true;
        }
        catch (WebsocketNotConnectedException e) {
            Log.w("WebConnectionImpl", "closed meanwhile, dropped: " + text);
            return false;
        }
    }

    /** Closes the link; nothing more is reported to the callback. */
    public void cleanConnection() {
        mCleaned = true;
        close();
    }

    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {
        // no host name check: the server's certificate is self-signed
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        mOpened = true;
        if (!mCleaned) {
            mCallback.notifyOnOpen();
        }
    }

    @Override
    public void onMessage(String message) {
        if (!mCleaned && mResultHandler != null) {
            mResultHandler.processMessagesReceived(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (!mCleaned) {
            mCallback.notifyOnClose(code, reason, !mOpened);
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.e("WebConnectionImpl", "error: " + ex, ex);
        if (mCleaned) {
            return;
        }
        if (ex instanceof SocketTimeoutException) {
            mCallback.notifyTimeout();
        }
        else {
            mCallback.notifyException(String.valueOf(ex.getLocalizedMessage()));
        }
    }
}

package com.torbeto.mobile.ezuc.agent;

import android.content.Context;
import android.util.Log;

import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Chooses between the office and the external server address, and brings the server session back
 * when the network returns. ucrmTryCount counts reconnects since the last login and is what the
 * status bar reads; phoneTryCount is the same for the SIP side.
 */
public class ConnectionAgent {
    private static final String TAG = "ConnectionAgent";
    private static final int OFFICE_PORT = 8443;
    private static final int PROBE_TIMEOUT_MS = 2000;

    private static volatile ConnectionAgent instance;
    private static final Object lock = new Object();

    public int ucrmTryCount = 0;
    public int phoneTryCount = 0;

    private final Context mCtx;
    private final ExecutorService mProbeExecutor = Executors.newCachedThreadPool();

    private ConnectionAgent(Context ctx) {
        mCtx = ctx.getApplicationContext();
        EventBus.getDefault().register(this);
    }

    public static ConnectionAgent getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionAgent(context);
                }
            }
        }
        return instance;
    }

    public static void stopInstance() {
        synchronized (lock) {
            if (instance != null) {
                EventBus.getDefault().unregister(instance);
                instance.mProbeExecutor.shutdownNow();
                instance = null;
            }
        }
    }

    /**
     * In the office when the stored office host answers on port 8443 within 2 s; the result is
     * stored and decides the address of the next wss and https connections. Safe to call on the
     * main thread: the probe runs on a worker and this call waits for it.
     */
    public void checkInOfficeFlag(String reason) {
        String host = PreferencesUtil.getHost(mCtx);
        boolean inOffice = false;
        if (StringUtils.isNotBlank(host)) {
            Future<Boolean> probe = mProbeExecutor.submit(() -> {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, OFFICE_PORT), PROBE_TIMEOUT_MS);
                    return true;
                }
            });
            try {
                inOffice = probe.get(PROBE_TIMEOUT_MS + 1000, TimeUnit.MILLISECONDS);
            }
            catch (Exception e) {
                probe.cancel(true);
                Log.i(TAG, "office host not reached: " + e);
            }
        }
        Log.i(TAG, "checkInOfficeFlag(" + reason + "): " + inOffice);
        PreferencesUtil.putBoolean(mCtx, "IN_OFFICE", inOffice);
    }

    /**
     * 2001 login done: counts restart. 1009/1010 network changed or back, 1020 external address
     * forced or not: log in again; after 1020 the SIP side also registers afresh, on the new address.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessage(EventBusMessage event) {
        switch (event.getTag()) {
            case 2001:
                ucrmTryCount = 0;
                break;
            case 1020:
                // without a call the engine stops, and the new login starts it on the new address
                PhoneAgent.getInstance(mCtx).stopPhoneEngine(false, "force external address");
            case 1009:
            case 1010:
                if (PreferencesUtil.isRemainLoggedIn(mCtx)) {
                    WebAgent webAgent = WebAgent.getInstance(mCtx);
                    if (WebAgent.isLogin) {
                        // the old link may be bound to the network that went away
                        webAgent.cleanConnection();
                    }
                    webAgent.login(2);
                }
                break;
            default:
                break;
        }
    }
}

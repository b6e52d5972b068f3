/*
 * Tracks whether the device is on Wi-Fi, on cellular or offline, and posts EventBus messages when
 * that state changes. One shared instance, created lazily by getInstance, registers a
 * NetworkCallbackImpl with the ConnectivityManager. onNetworkChanged schedules
 * onNetworkChangedLocal on the main thread 200 ms later. That method reads the active network,
 * compares it with the stored type and Wi-Fi IP, updates the stored state and posts a connected,
 * changed or disconnected event. The query methods read only the stored state, so they reflect the
 * last processed check. stopInstance unregisters the callback and drops the instance.
 */
package com.torbeto.mobile.ezuc.agent;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.torbeto.mobile.ezuc.event.EventBusMessage;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class NetworkService {

    private static final String TAG = "NetworkService";

    /**
     * Stored types are none -1, Wi-Fi 1 and mobile 2, while CONNECTION_* are the values sent in
     * events: mobile 0 and Wi-Fi 1. Wi-Fi therefore has the same value in both sets, but mobile
     * does not (2 stored, 0 sent).
     */
    private static final int NETWORK_TYPE_NONE = -1;
    private static final int CONNECTION_MOBILE = 0;
    private static final int CONNECTION_WIFI = 1;
    private static final int NETWORK_TYPE_WIFI = CONNECTION_WIFI;
    private static final int NETWORK_TYPE_MOBILE = CONNECTION_MOBILE + 2;
    /**
     * Volatile so the unsynchronized first null check in getInstance sees a fully built instance.
     */
    private static volatile NetworkService instance = null;
    private static final Object lock = new Object();

    private final Context mCtx;
    private final TelephonyManager telephonyManager;
    private final ConnectivityManager connectivityManager;
    private final NetworkCallbackImpl networkCallback;
    private int previousNetworkType = NETWORK_TYPE_NONE;
    private int currentNetworkType = NETWORK_TYPE_NONE;
    /**
     * The last Wi-Fi IP seen, used to tell a real Wi-Fi change from a repeat notification; cleared
     * on disconnect and on a switch to mobile.
     */
    private String currentWifiIpAddress = null;
    /**
     * Label from getNetworkType, set only when mobile connects; it keeps its last value after the
     * device leaves mobile.
     */
    private String currentMobildeInfo = null;

    public NetworkService(Context ctx) {
        Log.i(TAG, "NetworkStatus init!!!");
        // The application context is kept so the long-lived shared instance does not hold on to an
        // Activity.
        this.mCtx = ctx.getApplicationContext();
        connectivityManager = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        networkCallback = new NetworkCallbackImpl(this);
        // Registered at construction and released only through onDestroy, so each instance must be
        // destroyed to stop receiving callbacks.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        Log.i(TAG, "NetworkStatus init done!!!");
    }

    /**
     * Double-checked locking: the context is used only when the first instance is created, and
     * later calls ignore it.
     */
    public static NetworkService getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    Log.w(TAG, "Network service instance is null, recreate now !");
                    instance = new NetworkService(context);
                } //end of if (instance == null)
            } //end of synchronized (lock)
        } //end of if (instance == null)
        return instance;
    }

    public static void stopInstance() {
        synchronized (lock) {
            if (instance != null) {
                instance.onDestroy();
                instance = null;
            } //end of if (instance != null)
        } //end of synchronized (lock)
    }

    /**
     * Returns false when no instance exists rather than creating one.
     */
    public static boolean isStaticOnline() {
        if (instance == null) {
            return false;
        }
        return instance.isOnline();
    }

    public void onNetworkChanged() {
        // Every call posts its own delayed check, but each check compares against stored state, so
        // repeats after the first are mostly skipped.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::onNetworkChangedLocal, 200);
    }

    private void onNetworkChangedLocal() {
        synchronized (this) {

            String newWifiIpAddress;
            boolean doChange = true;

            boolean isMobileConnected = false;
            boolean isWifiConnected = false;


            NetworkInfo networkInfo = null;
            // From API 29 the transports of the active network are read; older versions fall back
            // to NetworkInfo type and connection state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                if (nc != null) {
                    // Cellular takes precedence over Wi-Fi
                    isMobileConnected = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    isWifiConnected = !isMobileConnected && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
                Log.i(TAG, "cellular:" + isMobileConnected);
                Log.i(TAG, "wifi:" + isWifiConnected);
            } else {
                networkInfo = connectivityManager.getActiveNetworkInfo();
                Log.i(TAG, "Active Network Info:" + networkInfo);
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        isWifiConnected = networkInfo.isConnected();
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        isMobileConnected = networkInfo.isConnected();
                    }
                }
            }

            // The disconnected event is posted on every check that finds no connection, even when
            // the stored type was already none.
            if (!isMobileConnected && !isWifiConnected) {
                // Disconnected
                if (currentNetworkType == NETWORK_TYPE_WIFI) {
                    // Previous state is Wi-Fi
                    Log.i(TAG, "Wi-Fi - DISCONNECTED");
                } else {
                    Log.i(TAG, "Mobile - DISCONNECTED");
                } //end either 3g or wifi
                currentWifiIpAddress = null;
                previousNetworkType = currentNetworkType;
                currentNetworkType = NETWORK_TYPE_NONE;

                sendNetworkDisconnectedEvent();
                return;
            }
            if (isWifiConnected) {
                newWifiIpAddress = getCurrentWifiIp();
                Log.i(TAG, "Wi-Fi - CONNECTED, newWifiIpAddress:" + newWifiIpAddress);
                Log.i(TAG, "Wi-Fi - currentNetworkType:" + currentNetworkType);
                if (currentNetworkType == NETWORK_TYPE_WIFI) {
                    if (currentWifiIpAddress == null && newWifiIpAddress == null) {
                        doChange = false;
                    } else if (currentWifiIpAddress != null && newWifiIpAddress != null) {
                        doChange = !(currentWifiIpAddress.equalsIgnoreCase(newWifiIpAddress));
                    }
                }
                Log.i(TAG, "Wi-Fi - doChange:" + doChange);
                if (!doChange) {
                    Log.i(TAG, "no change currentWifiIpAddress:" + currentWifiIpAddress + ", newWifiIpAddress:" + newWifiIpAddress + ", skip this event!");
                    return;
                }
                // Wi-Fi is changed.
                currentWifiIpAddress = newWifiIpAddress;
                previousNetworkType = currentNetworkType;
                currentNetworkType = NETWORK_TYPE_WIFI;
                // The first connection after being offline is reported as connected; a switch from
                // another connected state is reported as changed.
                if (previousNetworkType == NETWORK_TYPE_NONE) {
                    sendNetworkConnectedEvent();
                } else {
                    sendNetworkChangedEvent();
                } //end of choosing event to send

            } else if (isMobileConnected) {
                Log.i(TAG, "Mobile - CONNECTED");
                // Mobile to mobile is always skipped, even if the radio generation differs.
                if (currentNetworkType == NETWORK_TYPE_MOBILE) {
                    Log.i(TAG, "no change skip this event!");
                    return;
                }
                currentWifiIpAddress = null;
                previousNetworkType = currentNetworkType;
                currentNetworkType = NETWORK_TYPE_MOBILE;

                // From API 29 the data network type is read only with READ_PHONE_STATE granted;
                // without it the label keeps its earlier value. Before API 29 networkInfo is
                // non-null here, because the mobile flag is set only from a non-null NetworkInfo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        currentMobildeInfo = getNetworkType(telephonyManager.getDataNetworkType());
                    }
                } else {
                    currentMobildeInfo = getNetworkType(networkInfo.getSubtype());
                }

                if (previousNetworkType == NETWORK_TYPE_NONE) {
                    sendNetworkConnectedEvent();
                } else {
                    sendNetworkChangedEvent();
                }
            }
        } // end of synchronized (this)
    }

    /**
     * Groups the listed codes into three labels; any other code gives "Notfound".
     */
    public static String getNetworkType(int networkType) {
        switch (networkType) {
            case 13:
                return "4g";

            case 15:
            case 10:
            case 14:
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 12:
                return "3g";

            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return "2g";
        }
        return "Notfound";
    }

    /**
     * Errors from unregistering are logged and swallowed, so stopInstance always clears the
     * instance.
     */
    public void onDestroy() {
        try {
            Log.i(TAG, "NetworkStatus onDestroy !!!");
            if (null != this.networkCallback) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } //end of if (null != this.networkCallback)
        } catch (Throwable err) {
            Log.e(TAG, "NetworkStatus onDestroy error: " + err.getLocalizedMessage());
        }
    }

    private String getCurrentWifiIp() {
        WifiManager wifiManager = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo.getSupplicantState() == SupplicantState.SCANNING) {
            return null;
        }
        int ipAddress = wifiInfo.getIpAddress();
        return String.format(Locale.getDefault(),
                "%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

    private void sendNetworkConnectedEvent() {
        //If mobile
        int type = (currentNetworkType == NETWORK_TYPE_MOBILE) ? CONNECTION_MOBILE : CONNECTION_WIFI;
        EventBus.getDefault().post(new EventBusMessage(1010, type));
        Log.d(TAG, "sendNetworkConnectedEvent ..........");
    }

    private void sendNetworkChangedEvent() {
        Log.d(TAG, "sendNetworkChangedEvent ..........");
        int type = (currentNetworkType == NETWORK_TYPE_MOBILE) ? CONNECTION_MOBILE : CONNECTION_WIFI;
        EventBus.getDefault().post(new EventBusMessage(1009, type));
    }

    private void sendNetworkDisconnectedEvent() {
        Log.d(TAG, "sendNetworkDisconnectedEvent ..........");
        // Disconnected events carry no connection type, unlike the connected and changed events.
        EventBus.getDefault().post(new EventBusMessage(1008));
    }

    public boolean hasNoNetworkAccess() {
        return currentNetworkType == NETWORK_TYPE_NONE;
    }

    /**
     * True only when the stored type is mobile or Wi-Fi.
     */
    public boolean isOnline() {
        if (currentNetworkType == NETWORK_TYPE_NONE)
            return false;
        else if (currentNetworkType == NETWORK_TYPE_MOBILE || currentNetworkType == NETWORK_TYPE_WIFI)
            return true;
        return false;
    }

    public boolean isMobileConnected() {
        return (currentNetworkType == NETWORK_TYPE_MOBILE);
    }

    public boolean isWifiConnected() {
        return (currentNetworkType == NETWORK_TYPE_WIFI);
    }

    public String getMobileInfo() {
        return currentMobildeInfo;
    }

    /**
     * Returns "NA" while scanning; SSIDs wrapped in double quotes are unwrapped, so "\"Office\""
     * becomes Office.
     */
    public String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo.getSupplicantState() == SupplicantState.SCANNING) {
            return "NA";
        }
        String ssid = wifiInfo.getSSID();

        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection, or null when the manager or connection
     * info is unavailable.
     */
    public String getConnectedWifiMacAddress() {
        String bssid = null;
        WifiManager wifiManager = (WifiManager) mCtx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getBSSID();
            }
        }

        return bssid;
    }
}

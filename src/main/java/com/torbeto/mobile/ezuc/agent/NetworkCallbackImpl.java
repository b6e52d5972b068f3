/*
 * Forwards connectivity callbacks to NetworkService. A network becoming available, being lost or
 * changing capabilities all make the same onNetworkChanged call, without the Network or its
 * capabilities, so the service learns only that something changed.
 */
package com.torbeto.mobile.ezuc.agent;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/** Hands every change of any network to NetworkService, which works out what it means. */
public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    private final NetworkService mNetworkService;

    public NetworkCallbackImpl(NetworkService networkService) {
        mNetworkService = networkService;
    }

    @Override
    public void onAvailable(Network network) {
        mNetworkService.onNetworkChanged();
    }

    @Override
    public void onLost(Network network) {
        mNetworkService.onNetworkChanged();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        mNetworkService.onNetworkChanged();
    }
}

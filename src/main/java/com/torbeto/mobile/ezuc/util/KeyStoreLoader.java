package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.util.Log;

import java.security.KeyStore;

/**
 * The device's key store ("AndroidKeyStore"), loaded once when the service starts; null when the
 * device has none.
 */
public class KeyStoreLoader {
    private static KeyStoreLoader sInstance;
    private final KeyStore mKeyStore;

    private KeyStoreLoader() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        }
        catch (Exception e) {
            Log.w("KeyStoreLoader", "no AndroidKeyStore: " + e);
            keyStore = null;
        }
        mKeyStore = keyStore;
    }

    public static synchronized KeyStoreLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KeyStoreLoader();
        }
        return sInstance;
    }
}

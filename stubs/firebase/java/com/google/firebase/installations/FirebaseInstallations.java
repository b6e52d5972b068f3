package com.google.firebase.installations;

import java.util.UUID;

/**
 * Stand-in for the Firebase Installations SDK, which no registry here serves: getToken hands back
 * a fresh installation token at once, through the same calls as the SDK.
 */
public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public TokenTask getToken(boolean forceRefresh) {
        return new TokenTask(new InstallationTokenResult(UUID.randomUUID().toString()));
    }

    public interface OnSuccessListener {
        void onSuccess(InstallationTokenResult result);
    }

    /** The finished task: a listener added to it is called at once. */
    public static class TokenTask {
        private final InstallationTokenResult mResult;

        TokenTask(InstallationTokenResult result) {
            mResult = result;
        }

        public TokenTask addOnSuccessListener(OnSuccessListener listener) {
            listener.onSuccess(mResult);
            return this;
        }
    }

    public static class InstallationTokenResult {
        private final String mToken;

        InstallationTokenResult(String token) {
            mToken = token;
        }

        public String getToken() {
            return mToken;
        }
    }
}

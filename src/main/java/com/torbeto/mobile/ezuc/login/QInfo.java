/*
 * Holds the three fields read from a token, unchanged and unchecked; those built by QUtil have a
 * non-blank number and account.
 */
package com.torbeto.mobile.ezuc.login;

/** The sign-in data a provisioning token carries. */
public class QInfo {
    private final String mEnterpriseNo;
    private final String mAcc;
    private final String mPass;

    public QInfo(String enterpriseNo, String acc, String pass) {
        mEnterpriseNo = enterpriseNo;
        mAcc = acc;
        mPass = pass;
    }

    public String getEnterpriseNo() {
        return mEnterpriseNo;
    }

    public String getAcc() {
        return mAcc;
    }

    public String getPass() {
        return mPass;
    }
}

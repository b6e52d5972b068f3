package com.torbeto.mobile.ezuc.manager;

import android.content.Context;

import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.json.JSONArray;

/**
 * The dialling prefixes: the outbound (trunk) prefixes a phone number may name by
 * outboundPrefixId, and the meet-me prefix of the conference rooms.
 */
public class OutboundPrefixManager {
    private static final String OUTBOUND_PREFIX_LIST = "OUTBOUND_PREFIX_LIST";

    /** Keeps the server's outbound prefix list as JSON. */
    public static void parseOutboundPrefixListResult(Context ctx, JSONArray dataArray) {
        if (dataArray != null) {
            PreferencesUtil.putString(ctx, OUTBOUND_PREFIX_LIST, dataArray.toString());
        }
    }

    /** The number dialled before a conference room number, as the login sent it; "" before any login. */
    public static String getMeetmePrefix(Context ctx) {
        return PreferencesUtil.getString(ctx, "MEETME_PREFIX_OLD", "");
    }
}

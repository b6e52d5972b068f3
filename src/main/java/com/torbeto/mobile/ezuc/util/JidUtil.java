package com.torbeto.mobile.ezuc.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Jid rules. A jid is "&lt;key&gt;@&lt;kind&gt;": the key is an id, account or number and the domain
 * names its kind, e.g. "42@employee", "7@location", "42@externalcontact", "0912345678@phonenumber".
 * The external-call and fax-document history rooms use the fixed pseudo-jids below.
 */
public class JidUtil {
    private static final String EMPLOYEE = "@employee";
    private static final String LOCATION = "@location";
    private static final String EXTERNAL_CONTACT = "@externalcontact";
    private static final String MOBILE_CONTACT = "@mobilecontact";
    private static final String CUSTOMER = "@customer";
    private static final String BC_ANNOUNCER = "@bcannouncer";
    private static final String API_USER = "@apiuser";
    private static final String CHAT_ROOM = "@chatroom";
    private static final String CONFERENCE = "@conference";
    private static final String FAKE_EXTERNAL_CALL = "__EXTERNAL_TRUNK_CALL_GROUP__";
    private static final String FAKE_FAX_DOC = "__FAX_DOC_GROUP__";

    public static boolean isEmployeeJid(String jid) {
        return StringUtils.endsWith(jid, EMPLOYEE);
    }

    public static boolean isLocationJid(String jid) {
        return StringUtils.endsWith(jid, LOCATION);
    }

    public static boolean isMyContactJid(String jid) {
        return StringUtils.endsWith(jid, EXTERNAL_CONTACT);
    }

    public static boolean isMobileContactJid(String jid) {
        return StringUtils.endsWith(jid, MOBILE_CONTACT);
    }

    public static boolean isCustomerJid(String jid) {
        return StringUtils.endsWith(jid, CUSTOMER);
    }

    public static boolean isBcAnnouncerJid(String jid) {
        return StringUtils.endsWith(jid, BC_ANNOUNCER);
    }

    /** The built-in message channel "API000001@apiuser", which has no photo of its own. */
    public static boolean isAPI000001UserJid(String jid) {
        return ("API000001" + API_USER).equalsIgnoreCase(jid);
    }

    /** A group chat room. */
    public static boolean isChatJid(String jid) {
        return StringUtils.endsWith(jid, CHAT_ROOM);
    }

    /** A conference (meet-me) room. */
    public static boolean isConfJid(String jid) {
        return StringUtils.endsWith(jid, CONFERENCE);
    }

    /** Any multi-party room: a group chat room or a conference room. */
    public static boolean isChatConfJid(String jid) {
        return isChatJid(jid) || isConfJid(jid);
    }

    public static boolean isFakeExternalCallJid(String jid) {
        return FAKE_EXTERNAL_CALL.equals(jid);
    }

    public static boolean isFakeFaxDocJid(String jid) {
        return FAKE_FAX_DOC.equals(jid);
    }

    /** The key part before "@", e.g. the customer account of "alice@customer". */
    public static String convertKey(String jid) {
        return StringUtils.substringBefore(jid, "@");
    }

    /** The external contact id of "42@externalcontact". */
    public static long trimExternalContactId(String jid) {
        return Long.parseLong(convertKey(jid));
    }

    /** The phone address book contact id of "42@mobilecontact". */
    public static long trimMobileContactId(String jid) {
        return Long.parseLong(convertKey(jid));
    }
}

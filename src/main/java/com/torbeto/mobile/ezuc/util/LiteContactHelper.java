package com.torbeto.mobile.ezuc.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteSite;
import com.torbeto.ezuc.bean.web.LiteTeleNumber;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.ActionNode;
import com.torbeto.mobile.ezuc.bean.ExtenNode;
import com.torbeto.mobile.ezuc.bean.Node;
import com.torbeto.mobile.ezuc.db.UCDBSite;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact's phone numbers as JSON ([{"number", "type", "outboundPrefixId"}], the server's form)
 * and as rows. forProfile is true for the user's own profile and false for a dial chooser: on the
 * profile, rows can be edited and an empty number type still gets a row.
 */
public class LiteContactHelper {
    /** ActionNode types of the mobile and home rows, which the profile opens for editing. */
    private static final int ACTION_MOBILE = 3;
    private static final int ACTION_HOME = 4;

    /** The numbers of the JSON text, in a list the caller may change; empty for blank text. */
    public static List<LiteTeleNumber> getPhoneDatas(String json) {
        List<LiteTeleNumber> list = StringUtils.isBlank(json) ? null
                : new Gson().fromJson(json, new TypeToken<ArrayList<LiteTeleNumber>>() {
                }.getType());
        return list != null ? list : new ArrayList<>();
    }

    /** The JSON text of the numbers, leaving out blank ones; "[]" for none. */
    public static String getNumbers(List<LiteTeleNumber> numbers) {
        List<LiteTeleNumber> list = new ArrayList<>();
        if (numbers != null) {
            for (LiteTeleNumber n : numbers) {
                if (StringUtils.isNotBlank(n.getNumber())) {
                    list.add(n);
                }
            }
        }
        return new Gson().toJson(list);
    }

    /** A mobile row (type 3) per mobile number, then a home row (type 4) per home number. */
    public static void addTelephonesByContact(Context ctx, List<Node> nodes, boolean forProfile, List<LiteTeleNumber> mobile,
                                              List<LiteTeleNumber> home, String jid) {
        addActionRows(ctx, nodes, forProfile, mobile, jid, R.string.abook_mobile, ACTION_MOBILE);
        addActionRows(ctx, nodes, forProfile, home, jid, R.string.abook_home, ACTION_HOME);
    }

    /**
     * A row per extension of the contact, with its site; on the profile the site's name is added
     * to the label when the company has more than one site.
     */
    public static void addExtNoByContact(Context ctx, List<Node> nodes, boolean forProfile, LiteContact contact) {
        if (contact.getExtList() == null) {
            return;
        }
        boolean showSite = forProfile && UCDBSite.getAllSites(ctx).size() > 1;
        for (String siteExt : contact.getExtList()) {
            LiteSite site = UCDBSite.getSiteByPrefix(ctx, StringUtils.substringBefore(siteExt, "_"));
            String label = ctx.getString(R.string.abook_extension);
            if (showSite && site != null) {
                label += " " + site.getName();
            }
            nodes.add(new ExtenNode(contact.getJid(), label, StringUtils.substringAfter(siteExt, "_"), false,
                    site != null ? site.getId() : null));
        }
    }

    /** A row per office, mobile and home number of a personal contact, in that order. */
    public static void addTelephonesByMyContact(Context ctx, List<Node> nodes, boolean forProfile, List<LiteTeleNumber> office,
                                                List<LiteTeleNumber> mobile, List<LiteTeleNumber> home, String jid) {
        addRows(ctx, nodes, office, jid, R.string.abook_office);
        addRows(ctx, nodes, mobile, jid, R.string.abook_mobile);
        addRows(ctx, nodes, home, jid, R.string.abook_home);
    }

    private static void addActionRows(Context ctx, List<Node> nodes, boolean forProfile, List<LiteTeleNumber> numbers,
                                      String jid, int labelRes, int type) {
        boolean added = false;
        for (String number : numbers(numbers)) {
            ActionNode node = new ActionNode(jid, ctx.getString(labelRes), number, false, type);
            node.setHasAction(forProfile);
            nodes.add(node);
            added = true;
        }
        if (forProfile && !added) {
            ActionNode node = new ActionNode(jid, ctx.getString(labelRes), "", true, type);
            node.setHasAction(true);
            nodes.add(node);
        }
    }

    private static void addRows(Context ctx, List<Node> nodes, List<LiteTeleNumber> numbers, String jid, int labelRes) {
        for (String number : numbers(numbers)) {
            nodes.add(new Node(jid, ctx.getString(labelRes), number, false));
        }
    }

    private static List<String> numbers(List<LiteTeleNumber> numbers) {
        List<String> list = new ArrayList<>();
        if (numbers != null) {
            for (LiteTeleNumber n : numbers) {
                if (StringUtils.isNotBlank(n.getNumber())) {
                    list.add(n.getNumber());
                }
            }
        }
        return list;
    }
}

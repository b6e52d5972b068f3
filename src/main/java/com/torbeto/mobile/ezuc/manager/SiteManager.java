package com.torbeto.mobile.ezuc.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbeto.ezuc.bean.web.LiteSite;
import com.torbeto.mobile.ezuc.db.UCDBSite;

import org.json.JSONArray;

import java.util.List;

/**
 * The company's PBX sites.
 */
public class SiteManager {

    /** Replaces the stored sites with the server's list. */
    public static void parseSiteListResult(Context ctx, JSONArray dataArray) {
        if (dataArray == null) {
            return;
        }
        List<LiteSite> sites = new Gson().fromJson(dataArray.toString(), new TypeToken<List<LiteSite>>() {
        }.getType());
        UCDBSite.replaceAllSites(ctx, sites);
    }

    public static LiteSite getSite(Context ctx, Long siteId) {
        return siteId == null ? null : UCDBSite.getSite(ctx, siteId);
    }

    /** The extension prefix of the site, "" when the site is unknown. */
    public static String getSitePrefixById(Context ctx, long siteId) {
        LiteSite site = UCDBSite.getSite(ctx, siteId);
        return site != null && site.getPrefix() != null ? site.getPrefix() : "";
    }
}

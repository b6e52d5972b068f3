/*
 * Keeps decoded avatars and built-in images in one process-wide LRU cache, reached through
 * getInstance. Photo lookups go through getFile. It builds a key from folder, file name and photo
 * time, and on a miss decodes the file from the user's folder. Only a successful decode is cached,
 * so a missing file is tried again on the next call. Built-in images go through getDrawable, which
 * renders a drawable resource into a bitmap once and keeps it under a "res/" key, so callers get
 * the same Bitmap type whether a real photo exists or not.
 */
package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.MessageChannel;

import java.io.File;

/**
 * Photos in memory. Fetched photos are files of the user's folder (see FileUtil): "photo/emp_&lt;id&gt;"
 * for employees, "photo/contact_&lt;id&gt;" for personal contacts, "photo/customer_&lt;account&gt;" for
 * customers, "photo/company_logo" for the tenant logo and "channel/&lt;id&gt;" for message channels.
 * A cached photo is keyed with its photo time, so a newer photo is read again.
 */
public class PhotoCache {
    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    private static PhotoCache sInstance;
    /**
     * The budget is counted in bytes because sizeOf returns getByteCount, so 8,388,608 bytes in
     * all. A 96x96 ARGB_8888 bitmap takes 96*96*4 = 36,864 bytes, so about 227 of them fit before
     * the least recently used ones are evicted.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Synchronized so that two threads making the first call at once cannot each create a cache.
     */
    public static synchronized PhotoCache getInstance() {
        if (sInstance == null) {
            sInstance = new PhotoCache();
        }
        return sInstance;
    }

    public Bitmap getDefaultImage(Context ctx) {
        return getDrawable(ctx, R.drawable.user_male);
    }

    public Bitmap getPublicPhone(Context ctx) {
        return getDrawable(ctx, R.drawable.company_publicphone);
    }

    public Bitmap getConference(Context ctx) {
        return getDrawable(ctx, R.drawable.conference_using);
    }

    public Bitmap getRingGroup(Context ctx) {
        return getDrawable(ctx, R.drawable.company_department);
    }

    /** The tenant logo, or the app's logo until one is fetched. */
    public Bitmap getCompanyLogoCache(Context ctx) {
        // The tenant photo time is part of the key. Storing a new time therefore misses the old
        // entry, and the logo file is decoded again.
        Bitmap logo = getFile(ctx, "photo", "company_logo", PreferencesUtil.getTenantPhotoTime(ctx));
        return logo != null ? logo : getDrawable(ctx, R.drawable.about_logo);
    }

    /** The employee's photo, or null when none is fetched. */
    public Bitmap getContactThumbnail(Context ctx, LiteContact contact) {
        return getFile(ctx, "photo", "emp_" + contact.getId(), contact.getPersonalPhotoTimestamp());
    }

    public Bitmap getMyContactThumbnail(Context ctx, LiteMyContact contact) {
        return getFile(ctx, "photo", "contact_" + contact.getId(), contact.getPersonalPhotoTimestamp());
    }

    public Bitmap getCustomerThumbnail(Context ctx, LiteCustomer customer) {
        Long time = customer.getPersonalPhotoTime();
        // A customer without a photo time is keyed with 0, the same as a time that was never set.
        return getFile(ctx, "photo", "customer_" + customer.getAccount(), time != null ? time : 0);
    }

    public Bitmap getMsgChannelThumbnail(Context ctx, MessageChannel channel) {
        return getFile(ctx, "channel", String.valueOf(channel.getId()), channel.getLastUpdateIcon());
    }

    private Bitmap getFile(Context ctx, String dir, String name, long photoTime) {
        // For example "photo/emp_42@5". Entries under an older time are not removed here; they
        // stay until the LRU evicts them.
        String key = dir + "/" + name + "@" + photoTime;
        Bitmap bitmap = mCache.get(key);
        if (bitmap == null) {
            File file = new File(FileUtil.getUserDir(ctx, dir), name);
            // A missing or undecodable file gives null, which is not cached, so a file fetched
            // later is picked up on the next call.
            bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
            if (bitmap != null) {
                mCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap getDrawable(Context ctx, int resId) {
        String key = "res/" + resId;
        Bitmap bitmap = mCache.get(key);
        if (bitmap == null) {
            Drawable drawable = ContextCompat.getDrawable(ctx, resId);
            // Drawables with no intrinsic size report a non-positive width or height; they are
            // drawn at 96 pixels on that side instead.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            // Resource images carry no photo time in their key, so each one is rendered only once
            // until it is evicted.
            mCache.put(key, bitmap);
        }
        return bitmap;
    }
}

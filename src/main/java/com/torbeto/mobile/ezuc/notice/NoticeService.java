/*
 * Each public set method wraps the building of its notification in a BuilderSource and passes it
 * to post with a fixed id, so a later post of the same id replaces the one shown. Building happens
 * when the executor runs the task, not when the method is called; the badge count, for example, is
 * read at that later moment. setUnreadNumber is the exception: it runs on the caller's thread and
 * rewrites notifications already shown. onDestroy only sets the flag that post checks.
 */
package com.torbeto.mobile.ezuc.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.torbeto.mobile.ezuc.MainActivity;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.badge.BadgeUtil;
import com.torbeto.mobile.ezuc.chat.ChatRoomActivity;
import com.torbeto.mobile.ezuc.fax.FaxDocActivity;
import com.torbeto.mobile.ezuc.util.AppUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The notifications MainService posts besides the call ones, each on its channel: unread chat
 * (one per room, id = AppUtils.getIntHash(room jid), or 1003 for all rooms when the content is
 * hidden), bulletins 1006, faxes 1008, a new version 1004 and reminders (id =
 * AppUtils.getIntHash(reminder key)). They are built and posted on MainService's executor; messages
 * of the old-chat sync and recalls update a notification without sound or vibration.
 */
public class NoticeService {
    /**
     * ARGB accent colour that builder sets on every notification it makes.
     */
    public static final int NOTIFY_BG_COLOR = 0xFF1E90FF;

    private static final String CHANNEL_CHAT = "com.torbeto.mobileapp.ezphone.notice.chatunread";
    private static final String CHANNEL_BULLETIN = "com.torbeto.mobileapp.ezphone.notice.bulletinunread";
    private static final String CHANNEL_FAX = "com.torbeto.mobileapp.ezphone.noticeChannel.faxunread";
    private static final String CHANNEL_VERSION = "com.torbeto.mobileapp.ezphone.notice.newversion";
    private static final String CHANNEL_REMIND = "com.torbeto.mobileapp.ezphone.notice.remind";

    /**
     * Only notifications on these channels carry the unread count and are rewritten by
     * setUnreadNumber; version and reminder notifications keep theirs.
     */
    private static final List<String> UNREAD_CHANNELS = Arrays.asList(CHANNEL_CHAT, CHANNEL_BULLETIN, CHANNEL_FAX);

    private final ScheduledExecutorService mExecutor;
    /**
     * Volatile because onDestroy writes it on one thread while the executor's tasks read it on
     * another.
     */
    private volatile boolean mDestroyed = false;

    public NoticeService(ScheduledExecutorService executor) {
        mExecutor = executor;
    }

    public void setUnreadContentNotification(Context context, int id, String jid, Bitmap photo, int icon,
            String title, String content, boolean old, boolean recall) {
        // The application context is captured by the lambda that runs later, so no Activity is
        // held until then.
        Context ctx = context.getApplicationContext();
        post(ctx, id, () -> {
            Intent chat = new Intent(ctx, ChatRoomActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("chatId", jid);
            chat.putExtras(bundle);
            // A recall shows the fixed recall text instead of the message, and either a recall or
            // an old-chat message posts silently.
            NotificationCompat.Builder builder = builder(ctx, CHANNEL_CHAT, icon, title,
                    recall ? ctx.getString(R.string.notification_recall_msg) : content, old || recall, chat)
                    .setNumber(BadgeUtil.getBadgeCount(ctx));
            // Without a photo the notification keeps the default large icon.
            if (photo != null) {
                builder.setLargeIcon(photo);
            }
            return builder;
        });
    }

    /** One notification for every room, without sender or text. */
    public void setUnreadNotification(Context context, boolean old, boolean recall) {
        Context ctx = context.getApplicationContext();
        // Fixed id 1003, so this single notification replaces itself on every call.
        post(ctx, 1003, () -> builder(ctx, CHANNEL_CHAT, R.drawable.notification_icon, ctx.getString(R.string.app_name),
                ctx.getString(recall ? R.string.notification_recall_msg : R.string.notification_unread_msg), old || recall, null)
                .setNumber(BadgeUtil.getBadgeCount(ctx)));
    }

    public void setNewBulletinNotification(Context context, int count) {
        Context ctx = context.getApplicationContext();
        // The count is formatted into the text; the number shown is the badge count, not this
        // count.
        post(ctx, 1006, () -> builder(ctx, CHANNEL_BULLETIN, R.drawable.notification_icon, ctx.getString(R.string.app_name),
                ctx.getString(R.string.notification_new_bulletin, count), false, null).setNumber(BadgeUtil.getBadgeCount(ctx)));
    }

    public void setNewFaxNotification(Context context, int count) {
        Context ctx = context.getApplicationContext();
        // Tapping opens FaxDocActivity above the main screen.
        post(ctx, 1008, () -> builder(ctx, CHANNEL_FAX, R.drawable.notification_icon, ctx.getString(R.string.app_name),
                ctx.getString(R.string.notification_new_fax, count), false, new Intent(ctx, FaxDocActivity.class))
                .setNumber(BadgeUtil.getBadgeCount(ctx)));
    }

    /** The bundle of VerifyVerionCheckTask: "versionName". */
    public void setNewVersionNotification(Context context, Bundle bundle) {
        Context ctx = context.getApplicationContext();
        // A null bundle fails inside the build; post catches the error and logs it, and nothing is
        // posted.
        post(ctx, 1004, () -> builder(ctx, CHANNEL_VERSION, R.drawable.notification_icon, ctx.getString(R.string.app_name),
                ctx.getString(R.string.notification_new_version, bundle.getString("versionName", "")), false, null));
    }

    /** A later reminder of the same key replaces the earlier one. */
    public void setReminderNotification(Context context, String title, String content, String key) {
        Context ctx = context.getApplicationContext();
        // The hash of the key is the id, so two different keys with the same hash also replace
        // each other.
        post(ctx, AppUtils.getIntHash(key), () -> builder(ctx, CHANNEL_REMIND, R.drawable.notification_icon, title, content, false, null));
    }

    /** The unread chat, bulletin and fax notifications shown take the launcher badge's new count. */
    public static void setUnreadNumber(Context context, int count) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications lists only this app's notifications still shown.
        for (StatusBarNotification shown : nm.getActiveNotifications()) {
            Notification n = shown.getNotification();
            // Notifications already showing this count are skipped, so an unchanged count causes
            // no repost.
            if (n.number != count && UNREAD_CHANNELS.contains(NotificationCompat.getChannelId(n))) {
                // recoverBuilder rebuilds the shown notification, and the same tag and id replace
                // it; setOnlyAlertOnce keeps the update from sounding again.
                nm.notify(shown.getTag(), shown.getId(),
                        Notification.Builder.recoverBuilder(context, n).setNumber(count).setOnlyAlertOnce(true).build());
            }
        }
    }

    /** Notifications still queued are not posted after this. */
    public void onDestroy() {
        // A task already past the check still posts, and notifications already shown are not
        // cancelled.
        mDestroyed = true;
    }

    /**
     * Defers building the notification until the executor runs the task.
     */
    private interface BuilderSource {
        NotificationCompat.Builder build();
    }

    /**
     * The flag is read when the task runs, so a post queued before onDestroy but run after it is
     * dropped.
     */
    private void post(Context ctx, int id, BuilderSource source) {
        mExecutor.execute(() -> {
            if (mDestroyed) {
                return;
            }
            try {
                NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(id, source.build().build());
            } catch (Throwable e) {
                Log.e("NoticeService", "ERROR:" + e.getLocalizedMessage(), e);
            }
        });
    }

    /**
     * Tapping opens the main screen (tab "0"), with the target screen, if any, above it so that
     * back lands in the main screen.
     */
    private static NotificationCompat.Builder builder(Context ctx, String channel, int icon, String title, String content,
            boolean silent, Intent target) {
        // The main screen is the root of the back stack, and any target is placed above it.
        TaskStackBuilder stack = TaskStackBuilder.create(ctx);
        Intent main = new Intent(ctx, MainActivity.class);
        main.putExtra("tab", "0");
        stack.addNextIntent(main);
        if (target != null) {
            stack.addNextIntent(target);
        }
        // Each call gets its own request code. Two chat notifications whose intents differ only in
        // the "chatId" extra would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT
        // would give the first one the second room's extras. Calls in the same millisecond still
        // share a code. FLAG_IMMUTABLE is needed because newer Android versions require the
        // mutability to be stated.
        PendingIntent pendingIntent = stack.getPendingIntent((int) SystemClock.uptimeMillis(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setSilent(true) turns off sound and vibration for this post only; auto-cancel removes
        // the notification when it is tapped.
        return new NotificationCompat.Builder(ctx, channel)
                .setSmallIcon(icon)
                .setColor(NOTIFY_BG_COLOR)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSilent(silent)
                .setContentIntent(pendingIntent);
    }
}

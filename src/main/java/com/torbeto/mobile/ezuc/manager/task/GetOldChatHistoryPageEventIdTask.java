package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;
import android.util.Log;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

/**
 * Asks for the next page of the chat history after a full page came in: the events after the
 * newest event stored.
 */
public class GetOldChatHistoryPageEventIdTask extends BaseTask {

    public GetOldChatHistoryPageEventIdTask(Context ctx) {
        super(ctx);
    }

    @Override
    void runTask() {
        requestPage(mCtx, true);
    }

    /**
     * Asks for the events after the newest stored one, or after the last event id asked for when
     * that is newer, and remembers the id. A full page that stored nothing newer (recalls only,
     * say) cannot be paged past by id, so the history then continues from the server's current
     * event (employee.calculateOldestChatEventId with 0 days).
     */
    static void requestPage(Context ctx, boolean afterFullPage) {
        Long newest = UCDBMessage.getNewestEventId(ctx);
        long last = PreferencesUtil.getLastChatEventId(ctx);
        WebAgent webAgent = WebAgent.getInstance(ctx);
        if (afterFullPage && (newest == null || newest <= last)) {
            Log.w("GetOldChatHistoryPage", "page stored nothing after " + last + ", continuing from the current event");
            webAgent.calculateOldestChatEventId(0L);
            return;
        }
        long from = newest != null ? Math.max(newest, last) : last;
        PreferencesUtil.setLastChatEventId(ctx, from);
        webAgent.getOldChatEventByEventId(from);
    }
}

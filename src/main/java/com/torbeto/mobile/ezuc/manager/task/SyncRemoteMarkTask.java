/*
 * Walks the mark types 0 to LAST_TYPE in order and, for each, reads the keys still queued in
 * UCDBRemoteMark and hands them to WebAgent. Types whose server call takes a list get comma-joined
 * batches; the others go out one key per request through sendMark. Nothing is removed from the
 * queue here.
 */
package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;

import org.apache.commons.lang3.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends every change still queued for the server (UCDBRemoteMark), as at each login. The reply to
 * each request removes the marks it confirms, so a mark whose request is lost is sent again next
 * time.
 */
public class SyncRemoteMarkTask extends BaseTask {
    /**
     * Highest type the loop asks for; marks of any type above it are never sent by this task.
     */
    private static final int LAST_TYPE = 14;
    /**
     * Largest number of ids joined into one request.
     */
    private static final int BATCH = 200;

    public SyncRemoteMarkTask(Context ctx) {
        super(ctx);
    }

    @Override
    void runTask() {
        // The interrupt flag is checked only between types, so a type already started sends all of
        // its batches before the task stops.
        for (int type = 0; type <= LAST_TYPE && !isInterrupted(); type++) {
            sendMarks(mCtx, type);
        }
    }

    /**
     * Sends the queued marks of one type: read and played marks and fax reads as lists of up to
     * 200 ids, chat event deletions likewise, the others one request each.
     */
    static void sendMarks(Context ctx, int type) {
        List<String> keys = UCDBRemoteMark.getRemoteMarks(ctx, type);
        WebAgent webAgent = WebAgent.getInstance(ctx);
        // The keys are cut into consecutive sublists; for example 450 keys give i = 0, 200 and
        // 400, so the batches are 0 to 200, 200 to 400 and 400 to 450.
        for (int i = 0; i < keys.size(); i += BATCH) {
            List<String> batch = keys.subList(i, Math.min(i + BATCH, keys.size()));
            // Joined with commas: keys "5" and "7" become "5,7"; this string goes to the
            // list-capable calls only.
            String ids = StringUtils.join(batch, ",");
            switch (type) {
                case 1:
                    webAgent.updateReadStatusForPersonalRecord(ids);
                    break;
                case 2:
                    webAgent.updateReadStatusForVoiceMessage(ids);
                    break;
                case 3:
                    webAgent.markChatEventRead(ids);
                    break;
                case 9:
                    webAgent.markChatEventPlayed(ids);
                    break;
                case 13:
                    webAgent.updateFaxReadStatus(ids);
                    break;
                // Chat event deletion takes numeric ids rather than the joined string;
                // Long.valueOf throws NumberFormatException for a key that is not a number, and
                // the HashSet drops duplicate ids within a batch.
                case 8: {
                    Set<Long> eventIds = new HashSet<>();
                    for (String key : batch) {
                        eventIds.add(Long.valueOf(key));
                    }
                    webAgent.deleteChatEvent(eventIds);
                    break;
                }
                default:
                    // The other types still walk the keys in batches, but each key costs its own
                    // request, so batching changes nothing for them.
                    for (String key : batch) {
                        sendMark(webAgent, type, key);
                    }
                    break;
            }
        }
    }

    private static void sendMark(WebAgent webAgent, int type, String key) {
        switch (type) {
            case 0:
                webAgent.markBulletinAsRead(Long.parseLong(key));
                break;
            case 4:
                webAgent.markBulletinAsMark(Long.parseLong(key));
                break;
            case 5:
                webAgent.markBulletinAsUnmark(Long.parseLong(key));
                break;
            case 6:
                webAgent.deleteChatEventsByRoomJid(key);
                break;
            case 7:
                webAgent.deleteChatEventsByUserJid(key);
                break;
            case 10:
                webAgent.deletePersonalRecord(Long.parseLong(key));
                break;
            case 11:
                webAgent.deleteVoiceMessage(Long.parseLong(key));
                break;
            // Same room refresh, with the same flag, that SyncChatRoomInfoTask sends.
            case UCDBRemoteMark.SYNC_CHAT_ROOM:
                webAgent.getOneRoomNew(key, true);
                break;
            case 14:
                webAgent.deleteFaxDoc(Long.parseLong(key));
                break;
            // A type with no case here sends nothing, so its marks stay queued.
            default:
                break;
        }
    }
}

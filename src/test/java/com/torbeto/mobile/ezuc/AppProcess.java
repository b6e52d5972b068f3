package com.torbeto.mobile.ezuc;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.torbeto.mobile.ezuc.agent.ConnectionAgent;
import com.torbeto.mobile.ezuc.agent.NetworkService;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.manager.task.ChatMsgQueueController;
import com.torbeto.mobile.ezuc.manager.task.FetchEmpTaskController;
import com.torbeto.mobile.ezuc.manager.task.PhotoContactCheckController;
import com.torbeto.mobile.ezuc.manager.task.PhotoEmpCheckController;
import com.torbeto.mobile.ezuc.manager.task.PhotoTaskController;
import com.torbeto.mobile.ezuc.manager.task.TaskController;
import com.torbeto.mobile.ezuc.util.DataCleanUtil;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric gives each test a new application and folders, but the app's singletons live on
 * from test to test, with the application they were made with: StandIn starts and ends a test
 * as a process would.
 */
public final class AppProcess {
    private AppProcess() {
    }

    /**
     * What end() does; then a new EventBus, as the old one's main-thread poster waits for good once
     * a test ended with its message queued (Robolectric empties the main looper), FileProvider
     * forgets the folders it found for an earlier test, and no earlier activity counts as visible.
     */
    public static void fresh(Context ctx) throws ReflectiveOperationException {
        end(ctx);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // no activity of an earlier test is visible: the app's notifications are shown again
        Field visible = CustomActivityManager.class.getDeclaredField("mCount");
        visible.setAccessible(true);
        visible.setInt(CustomActivityManager.getInstance(), 0);
    }

    /** Stops the agents and the background controllers, as MainService.onDestroy does, and wipes the user's data. */
    public static void end(Context ctx) {
        PhoneAgent.stopInstance();
        WebAgent.stopInstance();
        ConnectionAgent.stopInstance();
        NetworkService.stopInstance();
        PhotoTaskController.stopInstance();
        FetchEmpTaskController.stopInstance();
        PhotoContactCheckController.stopInstance();
        PhotoEmpCheckController.stopInstance();
        ChatMsgQueueController.stopInstance();
        TaskController.getInstance().destroy();
        DataCleanUtil.cleanUserData(ctx);
    }
}

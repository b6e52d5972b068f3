package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.event.ContactHistoryChangedEvent;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fetches the employees that messages and room members name but the address book lacks (outside
 * the user's address book scope, say): after each change of the chat history and after a login,
 * their jids are asked for in batches of 100 (employee.getEmployeeByJids), each jid once per
 * controller; the reply stores them, and drops the jids the server does not know.
 */
public class FetchEmpTaskController extends ControllerThread {
    private static final int BATCH = 100;
    private static FetchEmpTaskController sInstance;
    private final Context mCtx;
    private final Set<String> mAsked = new HashSet<>();

    private FetchEmpTaskController(Context ctx) {
        super("FetchEmpTaskController", false);
        mCtx = ctx;
        EventBus.getDefault().register(this);
        start();
    }

    public static synchronized FetchEmpTaskController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FetchEmpTaskController(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized void stopInstance() {
        if (sInstance != null) {
            sInstance.stop();
            sInstance = null;
        }
    }

    @Subscribe
    public void onMessage(ContactHistoryChangedEvent event) {
        wake();
    }

    @Override
    void work() {
        if (!WebAgent.isLogin) {
            return;
        }
        List<String> jids = new ArrayList<>();
        for (String jid : UCDBContact.findUnknownEmployeeJids(mCtx)) {
            if (mAsked.add(jid)) {
                jids.add(jid);
            }
        }
        WebAgent webAgent = WebAgent.getInstance(mCtx);
        for (int i = 0; i < jids.size(); i += BATCH) {
            webAgent.getEmployeeByJids(StringUtils.join(jids.subList(i, Math.min(i + BATCH, jids.size())), ","));
        }
    }
}

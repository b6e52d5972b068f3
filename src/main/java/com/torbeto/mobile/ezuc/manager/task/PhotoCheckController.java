package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a kind of stored contacts' photos up to date: after each login and each time those
 * contacts change (the subclass's tag) while logged in, the contacts with a photo whose file is
 * missing or older than their photo time are given to PhotoTaskController. Public: EventBus calls
 * its subscriber method by reflection.
 */
public abstract class PhotoCheckController extends ControllerThread {
    final Context mCtx;
    private final int mTag;
    /** "id@photoTime" of the photos asked for, so one the server lacks is not asked for again. */
    private final Set<String> mAsked = new HashSet<>();

    PhotoCheckController(String name, Context ctx, int tag) {
        super(name, !WebAgent.isStaticConnected());
        mCtx = ctx;
        mTag = tag;
        EventBus.getDefault().register(this);
        start();
    }

    @Subscribe
    public void onMessage(EventBusMessage event) {
        if (event.getTag() == mTag) {
            wake();
        }
    }

    @Override
    final void work() {
        if (WebAgent.isLogin) {
            check(PhotoTaskController.getInstance(mCtx));
        }
    }

    /** Gives each contact whose photo needs fetching to photos. */
    abstract void check(PhotoTaskController photos);

    /** True once for a photo whose file is missing or older than photoTime. */
    final boolean needsFetch(File file, long id, long photoTime) {
        return (!file.exists() || file.lastModified() < photoTime) && mAsked.add(id + "@" + photoTime);
    }
}

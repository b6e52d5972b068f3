/*
 * Callers build a Fetch with a server path, a target file and the event to post, and add puts it
 * into mQueue keyed by the file's path and wakes the thread. work drains the queue oldest-first,
 * downloading outside the lock and posting the event on 200 or 404. mQueue is shared between the
 * callers' threads and the worker, so every access synchronizes on it. One instance lives at a
 * time through getInstance, stopInstance and suspendInstance, all locked on the class.
 */
package com.torbeto.mobile.ezuc.manager.task;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.CustomerPhotoTask;
import com.torbeto.mobile.ezuc.bean.EmpPhotoTask;
import com.torbeto.mobile.ezuc.bean.MessageChannelPhotoTask;
import com.torbeto.mobile.ezuc.bean.PhotoLoadTask;
import com.torbeto.mobile.ezuc.event.ContactPhotoChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.FileUtil;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fetches photos from the server one after another while the server link is open (suspended
 * otherwise): GET &lt;path&gt;&amp;accessKey=... answers the image, or 404 when there is none any more.
 * A photo asked for again while it waits is fetched once. The file (named as PhotoCache reads it)
 * is replaced or, on 404, deleted, and the change is posted: ContactPhotoChangedEvent(jid) for an
 * employee or customer, tag 6000 with the channel id, tag 8009 with the personal contact id.
 */
public class PhotoTaskController extends ControllerThread {
    private static PhotoTaskController sInstance;
    private final Context mCtx;
    /** Waiting fetches by file path. */
    private final LinkedHashMap<String, Fetch> mQueue = new LinkedHashMap<>();

    /**
     * One queued download: a server path with its query but without host or access key, which
     * serverUrl adds later, the file to write, and the event posted afterwards.
     */
    private static final class Fetch {
        final String path;
        final File file;
        final Object event;

        Fetch(String path, File file, Object event) {
            this.path = path;
            this.file = file;
            this.event = event;
        }
    }

    private PhotoTaskController(Context ctx) {
        // Passes true when the static link is down, so a controller made before connecting waits
        // instead of failing every download.
        super("PhotoTaskController", !WebAgent.isStaticConnected());
        mCtx = ctx;
        start();
    }

    public static synchronized PhotoTaskController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhotoTaskController(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized void stopInstance() {
        if (sInstance != null) {
            sInstance.stop();
            sInstance = null;
        }
    }

    public static synchronized void suspendInstance(boolean suspend) {
        if (sInstance != null) {
            sInstance.setSuspended(suspend);
        }
    }

    /** Queues the photos of employees, customers and message channels. */
    public void addTasks(List<PhotoLoadTask> tasks) {
        for (PhotoLoadTask task : tasks) {
            if (task instanceof EmpPhotoTask) {
                String empKey = ((EmpPhotoTask) task).getEmpKey();
                // Only keys made of digits and naming a known contact are fetched; an empty or
                // non-numeric key, or an unknown id, is skipped without notice.
                LiteContact contact = StringUtils.isNumeric(empKey) ? ContactManager.getContact(mCtx, Long.valueOf(empKey)) : null;
                if (contact != null) {
                    fetchEmployeePhoto(contact);
                }
            }
            else if (task instanceof CustomerPhotoTask && ((CustomerPhotoTask) task).getCustomerKey() != null) {
                String account = ((CustomerPhotoTask) task).getCustomerKey().getAccount();
                // The account is URL-encoded for the query but used raw in the file name and the
                // "account@customer" jid of the event.
                add(new Fetch("/ucrm/customer/showPhoto?account=" + HttpFetch.encode(account),
                        FileUtil.getUserFile(mCtx, "photo", "customer_" + account),
                        new ContactPhotoChangedEvent(account + "@customer")));
            }
            else if (task instanceof MessageChannelPhotoTask) {
                long id = ((MessageChannelPhotoTask) task).getId();
                add(new Fetch("/ucrm/apiUser/showPhoto?id=" + id, FileUtil.getUserFile(mCtx, "channel", String.valueOf(id)),
                        new EventBusMessage(6000, id)));
            }
        }
    }

    /**
     * Shares its file name with getEmployeePhotoFile, which PhotoEmpCheckController compares
     * against the photo time, so both must name the same file.
     */
    void fetchEmployeePhoto(LiteContact contact) {
        add(new Fetch("/ucrm/employee/showPhoto?employeeId=" + contact.getId(), getEmployeePhotoFile(mCtx, contact.getId()),
                new ContactPhotoChangedEvent(contact.getJid())));
    }

    void fetchPersonalContactPhoto(long contactId) {
        add(new Fetch("/ucrm/contact/showPhoto?contactId=" + contactId, getPersonalContactPhotoFile(mCtx, contactId),
                new EventBusMessage(8009, contactId)));
    }

    static File getEmployeePhotoFile(Context ctx, long empId) {
        return FileUtil.getUserFile(ctx, "photo", "emp_" + empId);
    }

    static File getPersonalContactPhotoFile(Context ctx, long contactId) {
        return FileUtil.getUserFile(ctx, "photo", "contact_" + contactId);
    }

    private void add(Fetch fetch) {
        synchronized (mQueue) {
            // A second fetch for the same file replaces the waiting one but keeps its place, as
            // LinkedHashMap keeps insertion order on re-put: adding emp_5, contact_3, emp_5 queues
            // emp_5 then contact_3, and emp_5 is fetched once with the later event.
            mQueue.put(fetch.file.getPath(), fetch);
        }
        wake();
    }

    @Override
    void work() {
        // Checked before each photo, so suspending mid-queue stops after the current download and
        // leaves the rest queued.
        while (!isSuspended()) {
            Fetch fetch;
            synchronized (mQueue) {
                Iterator<Fetch> it = mQueue.values().iterator();
                if (!it.hasNext()) {
                    return;
                }
                fetch = it.next();
                // The entry is removed while locked and downloaded after the lock is released, so
                // add is never blocked by a slow download.
                it.remove();
            }
            int code = HttpFetch.download(HttpFetch.serverUrl(mCtx, fetch.path), fetch.file);
            if (code == 404) {
                fetch.file.delete();
            }
            // Any other result, such as -1 for no answer or a 500, drops the fetch without
            // posting; nothing here queues it again.
            if (code == 200 || code == 404) {
                EventBus.getDefault().post(fetch.event);
            }
        }
        // the rest waits for the link to open again
        wake();
    }
}

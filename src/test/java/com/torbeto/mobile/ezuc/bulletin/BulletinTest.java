/*
 * Runs MainActivity's bulletins tab and BulletinDetailActivity for alice against the
 * StandInServer. setUp waits until the list shows the single bulletin and its body is stored, so
 * every test starts from one complete bulletin. Opening it goes through a list click and the
 * intent that click starts. The tests then check the server's side through a StandIn.Peer session
 * and the local side through the UCDB tables and FileUtil's files.
 */
package com.torbeto.mobile.ezuc.bulletin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torbeto.mobile.ezuc.MainActivity;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.StandIn;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.stub.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** MainActivity's bulletins tab and a bulletin's page, for alice on the stand-in server (bulletin 1, "Office move"). */
@RunWith(RobolectricTestRunner.class)
public class BulletinTest {
    private Context mCtx;
    private StandInServer mServer;
    private MainActivity mMain;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mCtx = RuntimeEnvironment.getApplication();
        mServer = StandIn.start(mCtx);
        StandIn.login(mCtx, "alice", "alice123");
        // The "tab" extra makes MainActivity open on the bulletins tab.
        mMain = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", "2")).setup().get();
        mList = mMain.findViewById(R.id.bulletin_list_view);
        // the list is there once the body has come too
        assertTrue(StandIn.waitFor(() -> mList.getAdapter().getCount() == 1 && UCDBBulletin.getBulletinDetail(mCtx, 1) != null, 10000));
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(mCtx, mServer);
    }

    private TextView subjectInList() {
        // Builds a new row view from the adapter, so the subject reflects the adapter's current
        // data without laying out the list.
        return mList.getAdapter().getView(0, null, mList).findViewById(R.id.bulletinSubject);
    }

    /** An unread bulletin's subject is bold. */
    private boolean subjectIsBold() {
        Typeface typeface = subjectInList().getTypeface();
        // A null typeface counts as not bold.
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    private BulletinDetailActivity openBulletin() {
        mList.performItemClick(null, 0, 1);
        // getNextStartedActivity takes the intent the click started, and the detail screen is
        // built from it.
        return Robolectric.buildActivity(BulletinDetailActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    @Test
    public void openedBulletinShowsItsBodyAndIsReadOnTheServer() throws Exception {
        assertEquals("Office move", subjectInList().getText().toString());
        assertTrue(subjectIsBold());

        BulletinDetailActivity detail = openBulletin();

        assertTrue(((TextView) detail.findViewById(R.id.bulletinContent)).getText().toString().startsWith("The head office moves"));
        // An empty list of pending remote marks of kind 0 shows that the read has been sent to the
        // server.
        assertTrue(StandIn.waitFor(() -> UCDBRemoteMark.getRemoteMarks(mCtx, 0).isEmpty(), 5000));
        StandIn.Peer bob = new StandIn.Peer("bob", "bob123");
        bob.send("bulletin.getReadCountList", new JSONObject());
        // bob's count request has to show the single read that alice's open caused.
        assertEquals(1, bob.next("bulletin.getReadCountList").getJSONArray("data").getJSONObject(0).getInt("count"));
        // The list row returns to a normal typeface once the bulletin is known to be read.
        assertTrue(StandIn.waitFor(() -> !subjectIsBold(), 5000));
    }

    @Test
    public void starredBulletinIsMarkedOnTheServer() throws Exception {
        BulletinDetailActivity detail = openBulletin();
        detail.findViewById(R.id.markStatusImg).performClick();

        // The star is stored locally straight away, while the server copy is checked by waiting
        // for the kind 4 pending marks to drain.
        assertTrue(UCDBBulletin.getBulletinHeader(mCtx, 1).isMark());
        assertTrue(StandIn.waitFor(() -> UCDBRemoteMark.getRemoteMarks(mCtx, 4).isEmpty(), 5000));
        // another session of alice reads the mark from the server
        StandIn.Peer alice = new StandIn.Peer("alice", "alice123");
        alice.send("bulletin.getPublishBulletinList", new JSONObject());
        assertTrue(alice.next("bulletin.getPublishBulletinList").getJSONArray("data").getJSONObject(0).getBoolean("mark"));
    }

    @Test
    public void subjectPhotoAndAttachmentAreFetchedAndOpened() throws Exception {
        BulletinDetailActivity detail = openBulletin();
        // The subject photo is downloaded after the page opens, so the test waits until its file
        // is non-empty.
        assertTrue(StandIn.waitFor(() -> FileUtil.getBulletinSubjectPhoto(mCtx, 1).length() > 0, 5000));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.subjectPhotoImg).getVisibility());
        detail.findViewById(R.id.subjectPhotoImg).performClick();
        // Tapping the photo starts the image viewer; getNextStartedActivity also takes that intent
        // out of the way of the attachment checks.
        assertEquals(ShowBulletinImageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        ListView attachments = detail.findViewById(R.id.bulletin_attachment_list);
        attachments.performItemClick(null, 0, 0);

        // peekNextStartedActivity leaves the intent queued, so polling with it does not consume
        // the intent read on the next line.
        assertTrue(StandIn.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        File file = FileUtil.getBulletinAttachment(mCtx, 1, 0);
        // The first attachment is saved as a local file with the text the server holds, then
        // opened as text/plain.
        assertEquals("5F east: Sales\n5F west: Engineering\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // a picture opens in the image viewer, on its page after the subject photo
        attachments.performItemClick(null, 1, 1);
        assertTrue(StandIn.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        ShowBulletinImageActivity viewer = Robolectric.buildActivity(ShowBulletinImageActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ViewPager pages = viewer.findViewById(R.id.photoPager);
        // The viewer has two pages, the subject photo and this picture, and opens on page 1, the
        // picture.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // The downloaded picture must match, byte for byte, the file the server serves from
        // stubs/server.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/floor-plan.png")),
                Files.readAllBytes(FileUtil.getBulletinAttachment(mCtx, 1, 1).toPath()));
    }
}

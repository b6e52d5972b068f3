/*
 * Logs alice into a local StandInServer and opens MainActivity. It waits for the faxes' row among
 * the recent conversations, taps it, and builds FaxDocActivity from the intent that tap started.
 * setUp returns only once the list shows the server's single fax. The tests then send a new fax
 * through the file picker and number dialog, delete the received fax, and open it as a PDF. Each
 * checks the list and the local UCDBFaxDoc and UCDBRemoteMark tables. tearDown stops the server.
 */
package com.torbeto.mobile.ezuc.fax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.mobile.ezuc.MainActivity;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.StandIn;
import com.torbeto.mobile.ezuc.adapter.ChatHistoryAdapter;
import com.torbeto.mobile.ezuc.bean.ChatRoomSearch;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The fax list as the recent-conversations list opens it (FaxDocActivity), against the stand-in
 * server, where alice has one received fax (id 1, from 0223456789).
 */
@RunWith(RobolectricTestRunner.class)
public class FaxDocTest {
    private Context mCtx;
    private StandInServer mServer;
    private FaxDocActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mCtx = RuntimeEnvironment.getApplication();
        mServer = StandIn.start(mCtx);
        StandIn.login(mCtx, "alice", "alice123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recent = main.findViewById(R.id.recycleView);
        // The recent list fills asynchronously. faxRow gives null both before the item exists and
        // before its row is laid out, so the wait polls until a holder comes back.
        assertTrue(StandIn.waitFor(() -> faxRow(recent) != null, 10000));
        faxRow(recent).itemView.performClick();
        // Robolectric does not launch started activities itself, so the intent recorded by the tap
        // is handed to buildActivity.
        mActivity = Robolectric.buildActivity(FaxDocActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        mList = mActivity.findViewById(R.id.fax_doc_listview);
        // "0223456789," is what numbers() gives for exactly the one received fax.
        assertTrue(StandIn.waitFor(() -> numbers().equals("0223456789,"), 10000));
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(mCtx, mServer);
    }

    /** The faxes' row of the recent conversations, once it is shown. */
    private static RecyclerView.ViewHolder faxRow(RecyclerView recent) {
        // Scans every position. Only ChatRoomSearch items carry a chat room id, and the one whose
        // id passes isFakeFaxDocJid is the faxes' row.
        ChatHistoryAdapter adapter = (ChatHistoryAdapter) recent.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof ChatRoomSearch
                    && JidUtil.isFakeFaxDocJid(((ChatRoomSearch) adapter.getItem(i)).getChatRoomInfo().getChatRoomId())) {
                return recent.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    private String numbers() {
        // Each number is followed by a comma: two faxes give "0287654321,0223456789,", and an
        // empty list gives "".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            s.append(((FaxDoc) mList.getAdapter().getItem(i)).getPhoneNumber()).append(',');
        }
        return s.toString();
    }

    private void clickRow(int position) {
        // Builds the row's view from the adapter and passes it, with the position and item id, to
        // the list's item-click handling, as a tap would.
        mList.performItemClick(mList.getAdapter().getView(position, null, mList), position, mList.getAdapter().getItemId(position));
    }

    @Test
    public void newFaxWithAValidNumberIsSentAndListed() throws Exception {
        mActivity.findViewById(R.id.newFaxBtn).performClick();
        File file = new File(mCtx.getCacheDir(), "memo.txt");
        // The file must exist before the picker result is delivered, since the result carries its
        // Uri.
        Files.write(file.toPath(), "Please call back.".getBytes());
        Intent picker = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Idling the main looper lets the "initFaxDialog" fragment show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("initFaxDialog");
        EditText number = dialog.getDialog().findViewById(R.id.phoenNumberField);
        TextView submit = dialog.getDialog().findViewById(R.id.submitBtn);

        // "02-8765" fails the format check: Submit stays disabled and the validation message
        // shows. The ten-digit 0287654321 is then submitted.
        number.setText("02-8765");
        assertFalse(submit.isEnabled());
        assertEquals(mCtx.getString(R.string.fax_number_format_validation),
                ((TextView) dialog.getDialog().findViewById(R.id.phoenNumberError)).getText().toString());
        number.setText("0287654321");
        submit.performClick();

        // The sent fax is expected first, ahead of the received one.
        assertTrue(StandIn.waitFor(() -> numbers().equals("0287654321,0223456789,"), 10000));
    }

    @Test
    public void deletedFaxLeavesTheListAndTheServer() {
        // actionBtn, a tap on row 0 and faxDocDeleteBtn lead to the "delete_all_dialog"
        // confirmation. Its positive button does the delete.
        mActivity.findViewById(R.id.actionBtn).performClick();
        clickRow(0);
        mActivity.findViewById(R.id.faxDocDeleteBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("delete_all_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The list is empty right after confirming, without waiting for the server.
        assertEquals("", numbers());
        // getRemoteMarks for 14 must come back empty within 5 s.
        assertTrue(StandIn.waitFor(() -> UCDBRemoteMark.getRemoteMarks(mCtx, 14).isEmpty(), 5000));
        // A new FaxDocActivity loads the list again. assertFalse means fax 1 must not reappear in
        // the database during the 2 s wait.
        Robolectric.buildActivity(FaxDocActivity.class).setup();
        assertFalse(StandIn.waitFor(() -> UCDBFaxDoc.isFaxDocExist(mCtx, 1), 2000));
    }

    @Test
    public void tappedReceivedFaxOpensItsPdfAndIsRead() throws Exception {
        clickRow(0);

        // The viewer intent can start late, so it is polled for up to 10 s.
        assertTrue(StandIn.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null, 10000));
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File pdf = FaxUtil.getFaxFile(mCtx, UCDBFaxDoc.getFaxDoc(mCtx, 1), FaxUtil.FILE_PDF);
        // The saved file must begin with the "%PDF" header, so it holds PDF content rather than an
        // empty or error body.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        // Opening the fax sets its read flag locally, and getRemoteMarks for 13 must empty within
        // 5 s.
        assertTrue(UCDBFaxDoc.getFaxDoc(mCtx, 1).isReadFlag());
        assertTrue(StandIn.waitFor(() -> UCDBRemoteMark.getRemoteMarks(mCtx, 13).isEmpty(), 5000));
    }
}

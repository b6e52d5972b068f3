/*
 * Shows AddNumToInboundBlackListDialog while bob is logged in to a local StandInServer, and drives
 * it through block(). The dialog must echo the number it was given, and Submit is tapped only when
 * the typed reason enables it. The server's answer is shown as a toast: the first submission says
 * the number is now blocked, and a second for the same number says it already is.
 */
package com.torbeto.mobile.ezuc.inboundfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.StandIn;
import com.torbeto.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "block this number" dialog of the external call records, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddNumToInboundBlackListDialogTest {
    private Context mCtx;
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mCtx = RuntimeEnvironment.getApplication();
        mServer = StandIn.start(mCtx);
        StandIn.login(mCtx, "bob", "bob123");
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(mCtx, mServer);
    }

    /** Opens the dialog, types the reason and taps Submit when it is enabled; false when it is not. */
    private boolean block(String number, String reason) {
        AddNumToInboundBlackListDialog dialog = new AddNumToInboundBlackListDialog(mCtx, number);
        dialog.show();
        assertEquals(number, ((TextView) dialog.findViewById(R.id.blockingNumInfo)).getText().toString());
        ((TextView) dialog.findViewById(R.id.blockingReasonField)).setText(reason);
        TextView submit = dialog.findViewById(R.id.submitBtn);
        // && short-circuits: a disabled Submit is never clicked and block gives false.
        // performClick gives true only when a click listener ran.
        return submit.isEnabled() && submit.performClick();
    }

    @Test
    public void submitSendsTheNumberAndShowsTheServersAnswer() {
        assertTrue(block("0223456789", "sales calls"));
        // The toast carries the server's reply, which arrives asynchronously, so it is polled for
        // up to 5 s.
        assertTrue(StandIn.waitFor(() -> "Calls from 0223456789 are now blocked".equals(ShadowToast.getTextOfLatestToast()), 5000));

        assertTrue(block("0223456789", "again"));
        assertTrue(StandIn.waitFor(() -> "Calls from 0223456789 are already blocked".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void blankReasonKeepsSubmitDisabled() {
        // A reason of only spaces counts as blank and keeps Submit disabled.
        assertFalse(block("0223456789", "   "));
    }
}

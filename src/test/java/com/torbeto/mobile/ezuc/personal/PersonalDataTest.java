package com.torbeto.mobile.ezuc.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbeto.ezuc.bean.LiteGenderType;
import com.torbeto.mobile.ezuc.MainActivity;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.StandIn;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** My profile on MainActivity's "more" tab, for alice on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {
    private Context mCtx;
    private StandInServer mServer;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mCtx = RuntimeEnvironment.getApplication();
        // The server is kept so tearDown can hand it back to StandIn.stop.
        mServer = StandIn.start(mCtx);
        StandIn.login(mCtx, "alice", "alice123");
        mActivity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", "3")).setup().get();
        // The tests read the phone rows right away, so setup blocks, with 10000 as the limit,
        // until those rows have come from the server.
        assertTrue(StandIn.waitFor(() -> mActivity.findViewById(R.id.bottompanel) != null
                && texts(mActivity.findViewById(R.id.bottompanel)).contains("Mobile|0912000201|"), 10000));
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(mCtx, mServer);
    }

    /** The texts of the view's TextViews, each followed by "|". */
    private static String texts(View v) {
        // A TextView gives its text plus "|", a ViewGroup joins its children's results in child
        // order, and any other view gives "". For example, a row holding "Mobile" and "0912000201"
        // gives "Mobile|0912000201|", and an empty TextView gives "|" alone.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        // The instanceof test sits in the loop condition, so a view that is neither a TextView nor
        // a ViewGroup never enters the loop and yields "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    @Test
    public void profileShowsMyNameDepartmentAndPhones() {
        // The name view holds two names on two lines.
        assertEquals("王美玲\nAlice Wang", ((TextView) mActivity.findViewById(R.id.name)).getText().toString());
        assertTrue(texts(mActivity.findViewById(R.id.toppanel)).startsWith("Department|Sales|Extension|201|"));
        // "Home||" means the Home row's number TextView is empty.
        assertTrue(texts(mActivity.findViewById(R.id.bottompanel)).startsWith("Mobile|0912000201|Home||"));
    }

    @Test
    public void editedMobileNumbersAreSavedOnTheServerAndShownButAnInvalidOneIsRefused() {
        ViewGroup rows = mActivity.findViewById(R.id.bottompanel);
        // Tapping the first phone row opens the number editor. Idling the main looper lets it lay
        // out before addBtn and editphonepanel are looked up.
        rows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.findViewById(R.id.addBtn).performClick();
        ViewGroup numbers = mActivity.findViewById(R.id.editphonepanel);
        ((EditText) numbers.getChildAt(1).findViewById(R.id.number)).setText("09-1234");
        mActivity.findViewById(R.id.button).performClick();
        // The rejected number shows the format-error toast, and the editor stays open rather than
        // saving.
        assertEquals(mCtx.getString(R.string.abook_validation_phone_format_incorrect), ShadowToast.getTextOfLatestToast());
        assertNotNull(mActivity.findViewById(R.id.editphonepanel));
        // adding a row keeps the number typed
        mActivity.findViewById(R.id.addBtn).performClick();
        assertEquals("09-1234", ((EditText) numbers.getChildAt(1).findViewById(R.id.number)).getText().toString());

        ((EditText) numbers.getChildAt(1).findViewById(R.id.number)).setText("+886912345678");
        mActivity.findViewById(R.id.button).performClick();

        // The saved list goes to the server and is shown again, so the test waits until the bottom
        // panel shows both mobiles: the original first, the new one second.
        assertTrue(StandIn.waitFor(() -> mActivity.findViewById(R.id.bottompanel) != null
                && texts(mActivity.findViewById(R.id.bottompanel)).startsWith("Mobile|0912000201|Mobile|+886912345678|"), 10000));
    }

    @Test
    public void tappingMyNameSetsMyGender() {
        mActivity.findViewById(R.id.name).performClick();
        // Tapping the name opens a dialog; idling lets it appear before ShadowAlertDialog returns
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // Item 0 of the dialog is expected to store MALE on contact 1001@employee. The test waits
        // for the contact store, not the view.
        assertTrue(StandIn.waitFor(() -> ContactManager.getContact(mCtx, "1001@employee").getGender() == LiteGenderType.MALE, 10000));
    }

    @Test
    public void aNewPhotoIsSentAndShown() throws Exception {
        mActivity.findViewById(R.id.imgPhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the chooser starts a pick activity for a result. The test answers it below
        // with a file Uri.
        shadowOf(choose).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // A 64x64 bitmap saved as JPEG in the cache dir stands as the file the user picked.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        File picked = new File(mCtx.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        // Returning the pick makes the screen start a crop activity for a result, with the
        // standard crop action.
        Intent crop = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result Intent carries no data, so the cropped image is written to uc_crop.jpg
        // in the external cache dir before the result is returned.
        try (FileOutputStream out = new FileOutputStream(new File(mActivity.getExternalCacheDir(), "uc_crop.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(mActivity).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // the profile shows the photo fetched back from the server
        assertTrue(StandIn.waitFor(() -> {
            ImageView shown = mActivity.findViewById(R.id.imgPhoto);
            // getCreatedFromPath is Robolectric's record of the file a bitmap was decoded from.
            // String.valueOf turns a null path into "null", so endsWith is false instead of
            // throwing. The path must end in big_1001@employee.
            return shown != null && shown.getDrawable() instanceof BitmapDrawable && String.valueOf(
                    shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getCreatedFromPath()).endsWith("big_1001@employee");
        }, 10000));
    }
}

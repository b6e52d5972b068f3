package com.torbeto.mobile.ezuc.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.action.DialLocation;
import com.torbeto.mobile.ezuc.action.DialNode;
import com.torbeto.mobile.ezuc.action.PermissionAction;
import com.torbeto.mobile.ezuc.action.PermissionCheck;
import com.torbeto.mobile.ezuc.bean.Node;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ExEditText;
import com.torbeto.mobile.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact card of an employee or location over an address book: photo, name, department and
 * phone status, which open the contact's page, and buttons to chat, call and video call. A call
 * goes to the one number there is, or to the number picked from a list; the activity (a
 * PermissionCheck) asks for the microphone, and the camera for video, first.
 */
public class ContactCardUtils {
    private final Activity mAct;
    private final ExEditText mEdit;
    private Dialog mCard;
    private Dialog mNumberDialog;

    public ContactCardUtils(Activity act, ExEditText edit) {
        mAct = act;
        mEdit = edit;
    }

    /** Shows the card of the jid's contact instead of any open one; an unknown jid shows nothing. */
    public void show(String jid) {
        dismiss();
        LiteContact contact = ContactManager.getContact(mAct, jid);
        if (contact == null || mAct.isFinishing()) {
            return;
        }
        if (mEdit != null) {
            // The keyboard would cover the card.
            ((InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
        }
        mCard = new Dialog(mAct, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mCard.setContentView(R.layout.addressbook_contact_popup);
        ViewUtils.setContactIcon(mAct, contact, (ImageView) mCard.findViewById(R.id.adrsContactPhoto));
        ((TextView) mCard.findViewById(R.id.adrsName)).setText(ContactManager.getTwoLineName(contact));
        boolean location = JidUtil.isLocationJid(jid);
        ((TextView) mCard.findViewById(R.id.dept)).setText(location ? mAct.getString(R.string.abook_label_public_phone)
                : contact.getDepartmentNamePath());
        ViewUtils.setColoredPhoneStatusTextView(contact, mAct, mCard.findViewById(R.id.adrsPersonalStatus));
        mCard.findViewById(R.id.adrsContactPopupClose).setOnClickListener(v -> dismiss());
        mCard.findViewById(R.id.adrsContactInfoLayout).setOnClickListener(v -> {
            dismiss();
            AppUtils.startContactInfo(mAct, jid);
        });
        mCard.findViewById(R.id.chatbtn).setOnClickListener(v -> {
            dismiss();
            AppUtils.startChat(mAct, jid, null);
        });
        mCard.findViewById(R.id.imgCallEmp).setOnClickListener(v -> dial(contact, false));
        View video = mCard.findViewById(R.id.imgVideoEmp);
        video.setVisibility(PreferencesUtil.hasVideoCallLicense(mAct) ? View.VISIBLE : View.GONE);
        video.setOnClickListener(v -> dial(contact, true));
        mCard.show();
    }

    /** Closes the card and its number list; true when a card was open. */
    public boolean dismiss() {
        if (mNumberDialog != null) {
            mNumberDialog.dismiss();
            mNumberDialog = null;
        }
        if (mCard == null) {
            return false;
        }
        boolean shown = mCard.isShowing();
        mCard.dismiss();
        mCard = null;
        return shown;
    }

    /** A location is called on its extension; an employee on an extension, mobile or home number. */
    private void dial(LiteContact contact, boolean video) {
        dismiss();
        if (JidUtil.isLocationJid(contact.getJid())) {
            startDial(new DialLocation(mAct, contact.getJid(), video), video);
            return;
        }
        List<Node> numbers = new ArrayList<>();
        LiteContactHelper.addExtNoByContact(mAct, numbers, false, contact);
        LiteContactHelper.addTelephonesByContact(mAct, numbers, false, contact.getMobilePhone(), contact.getHomePhone(),
                contact.getJid());
        if (numbers.isEmpty()) {
            ToastUtil.show(mAct, mAct.getString(R.string.call_no_phone_num_to_dial), Toast.LENGTH_SHORT);
        }
        else if (numbers.size() == 1) {
            startDial(new DialNode(mAct, numbers.get(0), video), video);
        }
        else {
            List<String> labels = new ArrayList<>();
            for (Node node : numbers) {
                labels.add("[" + node.getMainText() + "] " + node.getSubText());
            }
            mNumberDialog = DialogUtil.createSimpleListViewDialog(mAct, mAct.getString(video
                    ? R.string.call_title_select_number_to_call_video : R.string.call_title_select_number_to_call_phone),
                    labels, (parent, view, position, id) -> {
                        mNumberDialog.dismiss();
                        mNumberDialog = null;
                        startDial(new DialNode(mAct, numbers.get(position), video), video);
                    });
        }
    }

    private void startDial(PermissionAction action, boolean video) {
        PermissionCheck check = (PermissionCheck) mAct;
        check.setPermissionAction(action);
        if (video) {
            check.checkMicAndCameraPermission();
        }
        else {
            check.checkMicPermission();
        }
    }
}

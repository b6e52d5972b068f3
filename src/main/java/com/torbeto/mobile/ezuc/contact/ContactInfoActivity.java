/*
 * Shows and edits one contact, chosen by the type extra. refreshView rebuilds the detail rows as
 * Nodes and records in mRowActions what tapping each row does. initialItemView reads that map back
 * to give rows their arrow and click, so the map must be filled before the list draws. While the
 * form is open its state lives in mEditing, mPhones and mBirthday. The phone sub-screen is shown
 * by swapping panels, and completeSubFragment writes its result back into mPhones using mEditType
 * and mOtherCount, both set when the sub-screen opened. EventBus messages redraw the page, except
 * when the form or a sub-screen is up.
 */
package com.torbeto.mobile.ezuc.contact;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteTeleNumber;
import com.torbeto.ezuc.bean.web.LiteTeleNumberType;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.action.DialMyContact;
import com.torbeto.mobile.ezuc.action.DialNode;
import com.torbeto.mobile.ezuc.action.PermissionAction;
import com.torbeto.mobile.ezuc.bean.ActionNode;
import com.torbeto.mobile.ezuc.bean.Node;
import com.torbeto.mobile.ezuc.event.ContactPhotoChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.LiteContactHelper;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.ezuc.util.ViewUtils;
import com.torbeto.mobile.view.ToastUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A contact's page. Extra "type" 0 shows an employee or location ("jid"), 1 one of the user's own
 * contacts ("contactId"), which Edit turns into a form, and 2 the empty form of a new own contact.
 * A number row calls it; the user's own page edits their mobile and home numbers and birthday.
 * Numbers are edited in a sub-screen (an IContactSubFragment such as PhoneEditFragment) over the
 * page, which ends with completeSubFragment or cancelSubFragment.
 */
public class ContactInfoActivity extends UCBaseActivity implements ViewUtils.ItemCreatedListener,
        DialogFragmentDate.IDateSetListener {

    /** A sub-screen of a contact page. */
    public interface IContactSubFragment {
        void updateTitle();

        /** Ends the sub-screen's work; returns the numbers it leaves, as JSON. */
        String actionCompleted();
    }

    /** A page showing a contact, told when the contact or its shown parts change. */
    public interface IContactFragment {
        void refreshView();

        void refreshView(String jid);

        void refreshFavoriteView();

        void updateTitle();

        void updateContactPhoto();
    }

    /**
     * This order is the order the form lists numbers and joins them for the server. The labels in
     * addEditRows follow it index for index.
     */
    private static final LiteTeleNumberType[] PHONE_TYPES = {LiteTeleNumberType.OFFICE, LiteTeleNumberType.MOBILE,
            LiteTeleNumberType.HOME};

    /**
     * 0, 1 or 2 from the type extra; a missing extra reads as 0.
     */
    private int mType;
    private String mJid;
    private long mContactId;
    private boolean mEditing;
    /** The form's numbers by type, and its birthday. */
    private final Map<LiteTeleNumberType, List<LiteTeleNumber>> mPhones = new EnumMap<>(LiteTeleNumberType.class);
    private String mBirthday;
    /** The type being edited in the sub-screen, and how many numbers of other types it was given. */
    private LiteTeleNumberType mEditType;
    private int mOtherCount;
    /**
     * Maps each row to its tap action by identity. A Node is matched as the very object built in
     * refreshView, so two rows with equal content still keep their own actions.
     */
    private final Map<Node, Runnable> mRowActions = new IdentityHashMap<>();

    private View mContent;
    private View mSubContent;
    private View mEditPanel;
    private LinearLayout mDetailView;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_contactinfo;
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        // With no extras an empty bundle is used, so type and contactId read 0 and jid reads null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mType = extras.getInt("type");
        mJid = extras.getString("jid");
        mContactId = extras.getLong("contactId");
        mContent = findViewById(R.id.contentpanel);
        mSubContent = findViewById(R.id.fragementcontent);
        mEditPanel = findViewById(R.id.editDataPanel);
        mDetailView = findViewById(R.id.detailInfo);
        getSearchBarController().showSearch(false);
        // A new contact opens straight into the empty form.
        if (mType == 2) {
            startEditing(null);
        }
        updateTitle();
        refreshView();
    }

    public void updateTitle() {
        TitleBarController titleBar = getTitleBarController();
        titleBar.reset();
        titleBar.enableNaviBackGroup(v -> onBackPressed());
        if (mEditing) {
            // While editing, the title is Add for a new contact and Edit otherwise, and OK saves.
            titleBar.enableMainTitle(mType == 2 ? R.string.common_btn_add : R.string.common_btn_edit);
            titleBar.enableActionBtn(R.string.common_btn_ok, v -> save());
        }
        else if (mType == 1) {
            titleBar.enableMainTitle(R.string.abook_mycontact_list);
            titleBar.enableActionBtn(R.string.common_btn_edit, v -> {
                // Edit loads the stored contact again, so the form starts from the saved values.
                startEditing(ContactManager.getExternalContact(this, mContactId));
                updateTitle();
                refreshView();
            });
        }
        else {
            titleBar.enableMainTitle(R.string.tab_addressbook);
        }
    }

    /** Redraws the page from the stored contact; a contact gone meanwhile closes it. */
    public void refreshView() {
        // Actions are rebuilt along with the rows. Old Nodes would never match again, since the
        // map compares by identity.
        mRowActions.clear();
        ArrayList<Node> rows = new ArrayList<>();
        ImageView photo = findViewById(R.id.imgPhoto);
        TextView name = findViewById(R.id.name);
        View chat = findViewById(R.id.chatbtn);
        // Chat is hidden first and shown only by branches that have someone to chat with. The form
        // and the user's own page therefore have no chat button.
        chat.setVisibility(View.GONE);
        if (mEditing) {
            ViewUtils.setDefaultIcon(this, photo);
            name.setText(null);
            addEditRows(rows);
        }
        else if (mType == 1) {
            LiteMyContact contact = ContactManager.getExternalContact(this, mContactId);
            if (contact == null) {
                ToastUtil.show(this, R.string.abook_mycontact_deleted, Toast.LENGTH_SHORT);
                finish();
                return;
            }
            // An own contact is addressed by its id with the externalcontact suffix; id 42, for
            // example, gives 42@externalcontact for the icon, dialing and chat.
            String jid = mContactId + "@externalcontact";
            ViewUtils.setMyContactIcon(this, contact, photo);
            name.setText(contact.getName());
            addRow(rows, R.string.abook_mycontact_label_company_name, contact.getCompany());
            addRow(rows, R.string.abook_mycontact_label_department, contact.getOrganization());
            addRow(rows, R.string.abook_mycontact_label_job_title, contact.getTitle());
            List<Node> numbers = new ArrayList<>();
            LiteContactHelper.addTelephonesByMyContact(this, numbers, false, contact.getOfficePhone(),
                    contact.getMobilePhone(), contact.getHomePhone(), jid);
            for (Node node : numbers) {
                rows.add(node);
                // Each number row dials the number in its sub text.
                mRowActions.put(node, () -> dial(new DialMyContact(this, node.getSubText(), jid, false)));
            }
            addRow(rows, R.string.abook_email, contact.getEmail());
            addRow(rows, R.string.abook_birthday, contact.getBirthDayStr());
            chat.setVisibility(View.VISIBLE);
            chat.setOnClickListener(v -> AppUtils.startChat(this, jid, null));
        }
        else if (!addContactRows(rows, photo, name, chat)) {
            ToastUtil.show(this, R.string.abook_emp_contact_deleted_full, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        ViewUtils.initialDataView(mDetailView, rows, R.layout.adapter_item_contactinfo, this);
    }

    /** The rows of an employee or location; on the user's own page the phones and birthday edit. */
    private boolean addContactRows(ArrayList<Node> rows, ImageView photo, TextView name, View chat) {
        LiteContact contact = ContactManager.getContact(this, mJid);
        if (contact == null) {
            return false;
        }
        // self marks the user's own page. There, mobile and home rows open the number editor, the
        // birthday row opens MyBirthdayActivity, and no chat button shows.
        boolean self = mJid.equals(PreferencesUtil.getUserJid(this));
        ViewUtils.setContactIcon(this, contact, photo);
        name.setText(ContactManager.getTwoLineName(contact));
        addRow(rows, R.string.abook_department, contact.getDepartmentNamePath());
        List<Node> numbers = new ArrayList<>();
        LiteContactHelper.addExtNoByContact(this, numbers, true, contact);
        LiteContactHelper.addTelephonesByContact(this, numbers, self, contact.getMobilePhone(), contact.getHomePhone(), mJid);
        for (Node node : numbers) {
            rows.add(node);
            // On the own page only ActionNode rows edit: type 4 edits the home numbers and any
            // other type the mobile ones. Every other number row dials.
            if (self && node instanceof ActionNode) {
                LiteTeleNumberType type = ((ActionNode) node).getType() == 4 ? LiteTeleNumberType.HOME : LiteTeleNumberType.MOBILE;
                mRowActions.put(node, () -> editOwnPhones(contact, type));
            }
            else {
                mRowActions.put(node, () -> dial(new DialNode(this, node, false)));
            }
        }
        addRow(rows, R.string.abook_email, contact.getEmail());
        Node birthday = addRow(rows, R.string.abook_birthday, contact.getBirthDayStr());
        if (self) {
            mRowActions.put(birthday, () -> startActivity(new Intent(this, MyBirthdayActivity.class)));
        }
        else {
            chat.setVisibility(View.VISIBLE);
            chat.setOnClickListener(v -> AppUtils.startChat(this, mJid, null));
        }
        return true;
    }

    private Node addRow(List<Node> rows, int label, String value) {
        // Whether the value is blank is passed as the node's last argument. A blank value shows
        // the not-yet-set hint that initialItemView gives the summary.
        Node node = new Node(mJid, getString(label), value, StringUtils.isBlank(value));
        rows.add(node);
        return node;
    }

    @Override
    public void initialItemView(Node node, View layout) {
        ((TextView) layout.findViewById(R.id.txtTitle)).setText(node.getMainText());
        TextView value = layout.findViewById(R.id.txtSummary);
        value.setText(node.getSubText());
        value.setHint(R.string.common_not_yet_setting);
        Runnable action = mRowActions.get(node);
        // Rows with an action get a trailing arrow and a click; the rest get neither.
        // setClickable(false) is needed because setting even a null click listener makes a view
        // clickable.
        value.setCompoundDrawablesWithIntrinsicBounds(0, 0, action != null ? R.drawable.arrow : 0, 0);
        layout.setOnClickListener(action != null ? v -> action.run() : null);
        layout.setClickable(action != null);
    }

    private void dial(PermissionAction action) {
        setPermissionAction(action);
        checkMicPermission();
    }

    // ***************** the form of an own contact *****************

    /** Fills the form from the contact, or empties it for a new one. */
    private void startEditing(LiteMyContact contact) {
        // The form is shown over the page; the text fields are filled here, while the number and
        // birthday rows come from mPhones and mBirthday in addEditRows.
        mEditing = true;
        mEditPanel.setVisibility(View.VISIBLE);
        setText(R.id.contactinfo_name, contact != null ? contact.getName() : null);
        setText(R.id.contactinfo_company, contact != null ? contact.getCompany() : null);
        setText(R.id.contactinfo_organization, contact != null ? contact.getOrganization() : null);
        setText(R.id.contactinfo_title, contact != null ? contact.getTitle() : null);
        setText(R.id.contactinfo_email, contact != null ? contact.getEmail() : null);
        // A contact with no birthday leaves mBirthday null, which shows as unset.
        mBirthday = contact != null ? contact.getBirthDayStr() : null;
        mPhones.put(LiteTeleNumberType.OFFICE, contact != null ? copy(contact.getOfficePhone()) : new ArrayList<>());
        mPhones.put(LiteTeleNumberType.MOBILE, contact != null ? copy(contact.getMobilePhone()) : new ArrayList<>());
        mPhones.put(LiteTeleNumberType.HOME, contact != null ? copy(contact.getHomePhone()) : new ArrayList<>());
    }

    /**
     * Called after an edit is saved or Back leaves it; the page then shows the stored contact
     * again.
     */
    private void stopEditing() {
        mEditing = false;
        mEditPanel.setVisibility(View.GONE);
        updateTitle();
        refreshView();
    }

    /**
     * The lists are new, so adding or removing numbers in the form leaves the contact's own lists
     * as they were. The number objects themselves are the same, though.
     */
    private static List<LiteTeleNumber> copy(List<LiteTeleNumber> numbers) {
        return numbers != null ? new ArrayList<>(numbers) : new ArrayList<>();
    }

    private void setText(int id, String text) {
        ((EditText) findViewById(id)).setText(text);
    }

    /**
     * The text is trimmed, so a name of only spaces counts as empty in save.
     */
    private String fieldText(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void addEditRows(ArrayList<Node> rows) {
        // Birthday comes first, then office, mobile and home. Each shows its numbers joined by
        // commas, for example 123, 456.
        Node birthday = new Node(null, getString(R.string.abook_birthday), mBirthday, mBirthday == null);
        rows.add(birthday);
        // The date picker opens at the current birthday and answers through onDateSet or
        // onDateClear.
        mRowActions.put(birthday, () -> DialogFragmentDate.newInstance(mBirthday).show(getSupportFragmentManager(), "DATEPICKER"));
        int[] labels = {R.string.abook_office, R.string.abook_mobile, R.string.abook_home};
        for (int i = 0; i < PHONE_TYPES.length; i++) {
            LiteTeleNumberType type = PHONE_TYPES[i];
            List<String> numbers = new ArrayList<>();
            // startEditing put a list for each of the three types, so get does not return null
            // here.
            for (LiteTeleNumber number : mPhones.get(type)) {
                numbers.add(number.getNumber());
            }
            Node node = new Node(null, getString(labels[i]), StringUtils.join(numbers, ", "), numbers.isEmpty());
            rows.add(node);
            mRowActions.put(node, () -> editPhones(type));
        }
    }

    @Override
    public void onDateSet(String date) {
        // The date stays in the form until save sends it.
        mBirthday = date;
        refreshView();
    }

    @Override
    public void onDateClear() {
        mBirthday = null;
        refreshView();
    }

    /** The form's numbers of every type, each marked with its type, as the server takes them. */
    private String getAllPhones() {
        List<LiteTeleNumber> all = new ArrayList<>();
        for (LiteTeleNumberType type : PHONE_TYPES) {
            for (LiteTeleNumber number : mPhones.get(type)) {
                // Each number is stamped with the type of the list it sits in, since that list is
                // what records its type.
                number.setType(type);
                all.add(number);
            }
        }
        return LiteContactHelper.getNumbers(all);
    }

    /** A new contact is added and the page closes; an edited one is saved and shown again. */
    private void save() {
        String name = fieldText(R.id.contactinfo_name);
        String email = fieldText(R.id.contactinfo_email);
        // A name is required, and an email, when given, must match the platform's address pattern.
        // Either failure keeps the form open.
        if (name.isEmpty()) {
            ToastUtil.show(this, R.string.common_validation_field_required, Toast.LENGTH_SHORT);
            return;
        }
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtil.show(this, R.string.abook_validation_email_format_incorrect, Toast.LENGTH_SHORT);
            return;
        }
        // A missing birthday is sent as an empty string.
        String birthday = StringUtils.defaultString(mBirthday);
        if (mType == 2) {
            getWebAgent().addExternalContact(name, getAllPhones(), fieldText(R.id.contactinfo_company),
                    fieldText(R.id.contactinfo_organization), fieldText(R.id.contactinfo_title), birthday, email, null);
            // Adding closes the page right after the request is made. Editing goes back to the
            // page, which reads the stored contact rather than the form.
            finish();
        }
        else {
            getWebAgent().modifyExternalContact(mContactId, name, getAllPhones(), fieldText(R.id.contactinfo_company),
                    fieldText(R.id.contactinfo_organization), fieldText(R.id.contactinfo_title), birthday, email);
            stopEditing();
        }
    }

    // ***************** the phone sub-screen *****************

    private void editPhones(LiteTeleNumberType type) {
        // The other types' numbers also go to the sub-screen, as its second list.
        List<LiteTeleNumber> others = new ArrayList<>();
        for (LiteTeleNumberType other : PHONE_TYPES) {
            if (other != type) {
                others.addAll(mPhones.get(other));
            }
        }
        // mEditType and mOtherCount are kept for completeSubFragment, which cuts the returned list
        // at that count.
        mEditType = type;
        // getNumbers leaves blank numbers out, and so does the count.
        mOtherCount = LiteContactHelper.getPhoneDatas(LiteContactHelper.getNumbers(others)).size();
        showSubFragment(PhoneEditFragment.newInstance(LiteContactHelper.getNumbers(mPhones.get(type)),
                LiteContactHelper.getNumbers(others), type.name(), false));
    }

    /** The user's own mobile or home numbers, which the editor saves on the server itself. */
    private void editOwnPhones(LiteContact me, LiteTeleNumberType type) {
        String mobile = LiteContactHelper.getNumbers(me.getMobilePhone());
        String home = LiteContactHelper.getNumbers(me.getHomePhone());
        // A null edit type tells completeSubFragment to leave the form alone, since this editor
        // saves on the server itself.
        mEditType = null;
        // The edited type's numbers go first and the other type's second, in the same argument
        // order as editPhones.
        showSubFragment(type == LiteTeleNumberType.HOME ? PhoneEditFragment.newInstance(home, mobile, type.name(), true)
                : PhoneEditFragment.newInstance(mobile, home, type.name(), true));
    }

    private void showSubFragment(Fragment fragment) {
        mContent.setVisibility(View.GONE);
        mSubContent.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the panel switch happen even after the activity saved its
        // state, at the cost of losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragementcontent, fragment).commitAllowingStateLoss();
    }

    /**
     * The sub-screen is done: the form takes the numbers it leaves (the other types' first, then the
     * edited type's) and the page comes back.
     */
    public void completeSubFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragementcontent);
        if (fragment instanceof IContactSubFragment) {
            String phones = ((IContactSubFragment) fragment).actionCompleted();
            // The result reaches the form only while the form is open and editPhones opened the
            // sub-screen. The user's own editor leaves mEditType null.
            if (mEditing && mEditType != null && phones != null) {
                List<LiteTeleNumber> all = LiteContactHelper.getPhoneDatas(phones);
                // The first mOtherCount numbers are the other types'. For example, with 2 office
                // and 1 home number while editing mobile, mOtherCount is 3; a result of 5 keeps
                // entries 3 and 4 as the mobile numbers. Math.min keeps a short result from
                // throwing.
                mPhones.put(mEditType, new ArrayList<>(all.subList(Math.min(mOtherCount, all.size()), all.size())));
            }
        }
        closeSubFragment();
    }

    public void cancelSubFragment() {
        closeSubFragment();
    }

    /**
     * The fragment is removed only if one is there; with none, the panels are just switched back.
     */
    private void closeSubFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragementcontent);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        mSubContent.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        updateTitle();
        refreshView();
    }

    @Override
    public void onBackPressed() {
        // Back closes a sub-screen first, then leaves the editing of an existing contact. A new
        // contact's form and the plain page close the activity.
        if (mSubContent.getVisibility() == View.VISIBLE) {
            cancelSubFragment();
        }
        else if (mEditing && mType == 1) {
            stopEditing();
        }
        else {
            super.onBackPressed();
        }
    }

    // ***************** changes *****************

    /**
     * Tag 5001: the user's numbers were saved, which ends their editor. Tags 8001 and 8008: the
     * employees or the own contacts changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusMessage message) {
        int tag = message.getTag();
        // Tag 5001 ends the sub-screen only while one is shown.
        if (tag == 5001 && mSubContent.getVisibility() == View.VISIBLE) {
            completeSubFragment();
        }
        else if ((tag == 8001 || tag == 8008) && !mEditing && mSubContent.getVisibility() != View.VISIBLE) {
            refreshView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ContactPhotoChangedEvent event) {
        // Only an employee or location page of the same jid redraws, and not while a sub-screen
        // covers it.
        if (mType == 0 && mJid != null && mJid.equals(event.getJid()) && mSubContent.getVisibility() != View.VISIBLE) {
            refreshView();
        }
    }
}

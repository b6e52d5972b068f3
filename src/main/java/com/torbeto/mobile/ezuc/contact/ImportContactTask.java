/*
 * Imports the chosen device address-book contacts into the server's external contact list, one
 * contact per array index, and returns how many were sent without an exception. call() matches
 * each device name against the locally stored external contacts. A matched contact is modified;
 * any other contact is added together with its photo. getPhoneNumbers merges the stored numbers
 * with the device's home, mobile and work numbers into a JSON array, and setBirthday, setEmail and
 * setOrganization copy further device fields onto the same contact bean before the WebAgent
 * request. The static WebAgent.noQueryExternalContactList flag is shared with WebAgent and is
 * raised while a batch of more than one contact runs.
 */
package com.torbeto.mobile.ezuc.contact;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteTeleNumber;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.util.BitmapUtil;
import com.torbeto.mobile.ezuc.util.MobileAddressBookUtil;
import com.torbeto.mobile.ezuc.util.MobileAddressOrgEntry;
import com.torbeto.mobile.ezuc.util.PhoneNoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportContactTask implements Callable<Integer> {
    /**
     * JSON keys of each phone entry, e.g. {"number":"0212","type":"HOME"}.
     */
    private static final String NUMBER = "number";
    private static final String TYPE = "type";
    private final Context mCtx;
    /**
     * Parallel arrays: contactIds[i] is a device contact id that is parsed as a long, and
     * contactNames[i] is its display name. An index whose processing throws, including a
     * non-numeric id, is logged and not counted.
     */
    private final String[] contactIds;
    private final String[] contactNames;
    /**
     * Reset at the start of every call(), so a reused task counts only its latest run.
     */
    private Integer okCount = 0;
    private long startTime = 0;

    public ImportContactTask(Context context, String[] contactIds, String[] contactNames) {
        // Only the application context is kept, so the task holds no reference to an Activity.
        this.mCtx = context.getApplicationContext();
        this.contactIds = contactIds;
        this.contactNames = contactNames;
    }

    @Override
    public Integer call() {
        Log.i("ImportContactTask", "doInBackground");
        startTime = System.currentTimeMillis();
        okCount = 0;
        // Stored external contacts keyed by name. Matching is by exact name only, so two device
        // contacts with the same name resolve to the same stored record.
        HashMap<String, LiteMyContact> contactMap = UCDBExternalContact.getAllExternalContactHeaders(mCtx);
        LiteMyContact ucExternalContact;
        String contactId;
        String contactName;

        // For a batch the flag is raised here and cleared both on the last index and after the
        // loop, so it is lowered even when the last index is skipped by continue or an exception.
        if (contactIds.length > 1) {
            WebAgent.noQueryExternalContactList = true;
        }
        for (int i = 0; i < contactIds.length; i++) {
            try {
                contactId = contactIds[i];
                contactName = contactNames[i];
                if (StringUtils.isBlank(contactName)) {
                    continue;
                }
                ucExternalContact = contactMap.get(contactName);
                LiteMyContact dbContact = null;
                if (ucExternalContact != null) {
                    // The header supplies only the id; the full record is fetched so that its
                    // stored phone lists can be merged and used for duplicate checks.
                    dbContact = UCDBExternalContact.getExternalContactById(mCtx, ucExternalContact.getId());
                }

                String phonesParam;
                if (dbContact != null) {
                    phonesParam = getPhoneNumbers(mCtx, contactId, dbContact);
                } else {
                    // When no full record is found, even if a header matched, a fresh bean with a
                    // null id replaces it, which sends the contact down the add branch below.
                    ucExternalContact = new LiteMyContact();
                    phonesParam = getPhoneNumbers(mCtx, contactId, null);
                }
                // These setters write only non-blank device values; birthday and email overwrite
                // stored values, while the organization fields fill only blanks.
                setBirthday(mCtx, contactId, ucExternalContact);
                setEmail(mCtx, contactId, ucExternalContact);
                setOrganization(mCtx, contactId, ucExternalContact);
                if (WebAgent.noQueryExternalContactList && i == (contactIds.length - 1))
                    WebAgent.noQueryExternalContactList = false;

                // A null id means the contact is new. Only the add call carries the device photo,
                // Base64-encoded; the modify call sends no photo.
                if (ucExternalContact.getId() == null) {
                    String photo = null;
                    Bitmap picture = MobileAddressBookUtil.getPhoneAddressBookPhoto(mCtx,
                            Long.parseLong(contactId));
                    if (picture != null) {
                        photo = BitmapUtil.encodeTobase64(picture);
                    }
                    WebAgent.getInstance(mCtx).addExternalContact(contactName, phonesParam,
                            ucExternalContact.getCompany(), ucExternalContact.getOrganization(),
                            ucExternalContact.getTitle(),
                            ucExternalContact.getBirthDayStr(), ucExternalContact.getEmail(),
                            photo);
                } else {
                    WebAgent.getInstance(mCtx).modifyExternalContact(ucExternalContact.getId(),
                            contactName, phonesParam, ucExternalContact.getCompany(),
                            ucExternalContact.getOrganization(),
                            ucExternalContact.getTitle(), ucExternalContact.getBirthDayStr(),
                            ucExternalContact.getEmail());
                }
                // Counted only after the web call returns without throwing; any exception, e.g. a
                // NumberFormatException from a non-numeric id, skips this increment.
                okCount++;
            } catch (Exception ex) {
                Log.e("ImportContactTask", "Exception", ex);
            }
        }

        WebAgent.noQueryExternalContactList = false;
        // Elapsed whole seconds, used only for the log line.
        long spendTime = (System.currentTimeMillis() - startTime) / 1000;
        Log.i("ImportContactTask", "onPostExecute spendTime:" + spendTime);
        return okCount;
    }

    /**
     * The device email replaces the bean's email only when it is non-blank, so an empty device
     * field never clears a stored value.
     */
    private static void setEmail(@NonNull Context context, @NonNull String contactId, @NonNull LiteMyContact extContact) {
        String email = MobileAddressBookUtil.getEmail(context, Long.parseLong(contactId));
        if (StringUtils.isNotBlank(email)) {
            extContact.setEmail(email);
        }
    }

    /**
     * Same rule as setEmail, applied to the birthday string.
     */
    private static void setBirthday(@NonNull Context context, @NonNull String contactId, @NonNull LiteMyContact extContact) {
        String birthday = MobileAddressBookUtil.getBirthday(context, Long.parseLong(contactId));
        if (StringUtils.isNotBlank(birthday)) {
            extContact.setBirthDayStr(birthday);
        }
    }

    /**
     * Builds the phone parameter as a JSON array string, or returns null when there are no
     * entries. Stored numbers come first, as HOME, then MOBILE, then OFFICE entries. Device
     * numbers that pass the type, duplicate and limit checks follow them.
     */
    @Nullable
    private String getPhoneNumbers(@NonNull Context ctx,
                                   @NonNull String contactId,
                                   @Nullable LiteMyContact dbContact) {
        List<LiteTeleNumber> localHomePhoneList = dbContact == null ? null : dbContact.getHomePhone();
        List<LiteTeleNumber> localMobilePhoneList = dbContact == null ? null : dbContact.getMobilePhone();
        List<LiteTeleNumber> localOfficePhoneList = dbContact == null ? null : dbContact.getOfficePhone();

        // Each count starts at the stored list size and grows as device numbers are accepted,
        // which enforces the limit of 10 numbers per type further down.
        int phoneHomeCount = localHomePhoneList == null ? 0 : localHomePhoneList.size();
        int phoneMobileCount = localMobilePhoneList == null ? 0 : localMobilePhoneList.size();
        int phoneOfficeCount = localOfficePhoneList == null ? 0 : localOfficePhoneList.size();

        String phoneNumber;
        JSONArray array = new JSONArray();

        // 把系統聯絡人的(家用、手機與辦公)資料帶資料庫過來
        if (phoneHomeCount > 0) {
            for (LiteTeleNumber phone : dbContact.getHomePhone()) {
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put(NUMBER, phone.getNumber());
                    jobj.put(TYPE, "HOME");
                    array.put(jobj);
                } catch (JSONException ex) {
                    Log.e("ImportContactTask", ex.getLocalizedMessage(), ex);
                }
            }
        }

        if (phoneMobileCount > 0) {
            for (LiteTeleNumber phone : dbContact.getMobilePhone()) {
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put(NUMBER, phone.getNumber());
                    jobj.putOpt(TYPE, "MOBILE");
                    array.put(jobj);
                } catch (JSONException ex) {
                    Log.e("ImportContactTask", ex.getLocalizedMessage(), ex);
                }
            }
        }

        if (phoneOfficeCount > 0) {
            for (LiteTeleNumber phone : dbContact.getOfficePhone()) {
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put(NUMBER, phone.getNumber());
                    jobj.putOpt(TYPE, "OFFICE");
                    array.put(jobj);
                } catch (JSONException ex) {
                    Log.e("ImportContactTask", ex.getLocalizedMessage(), ex);
                }
            }
        }

        // 綁著本機(系統)聯絡人帶過來的電話號碼
        String[] phoneProjection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
        //contact_id
        String phoneSelection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
        // try-with-resources closes the cursor; a null cursor adds nothing.
        try (Cursor phoneCur = ctx.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection,
                phoneSelection, new String[]{contactId}, null)) {
            if (phoneCur != null) {
                if (phoneCur.moveToFirst()) {
                    int phoneNumType = phoneCur.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phoneNumIdx = phoneCur.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER);
                    // Rows are walked by hand, so every path through the body must call moveToNext
                    // or the loop never ends.
                    while (!phoneCur.isAfterLast()) {
                        Log.i("ImportContactTask", phoneCur.getInt(phoneNumType) + "-" + phoneCur.getString(phoneNumIdx));
                        int pType = phoneCur.getInt(phoneNumType);
                        try {
                            boolean addOK = false;
                            JSONObject jobj = new JSONObject();
                            phoneNumber = phoneCur.getString(phoneNumIdx);
                            if (StringUtils.isBlank(phoneNumber)) {
                                // Advances before continue because the moveToNext at the bottom of
                                // the loop would otherwise be skipped.
                                phoneCur.moveToNext();
                                continue;
                            }
                            // Cleaned before the duplicate check, so the cleaned form is compared
                            // with stored numbers exactly as they are stored.
                            phoneNumber = PhoneNoUtil.cleanPhoneNo(phoneNumber);
                            String type = NUMBER;
                            jobj.put(type, phoneNumber);
                            // Only TYPE_HOME, TYPE_MOBILE and TYPE_WORK can set addOK; other,
                            // work-mobile and any remaining type leave it false, and the row is
                            // dropped.
                            switch (pType) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    type = "HOME";
                                    jobj.put("type", type);
                                    if (dbContact == null
                                            || dbContact.getHomePhone() == null
                                            || dbContact.getHomePhone().isEmpty()) {
                                        addOK = true;
                                    } else {
                                        // Compared only with stored numbers of the same type, not
                                        // with device numbers already added in this loop.
                                        addOK = checkAddPhone(phoneNumber, dbContact.getHomePhone());
                                    }

                                    // The counter advances only for an accepted number. Example:
                                    // with 9 stored home numbers, a first new device home number
                                    // makes the count 10 and is kept, while a second makes it 11
                                    // and is dropped.
                                    if (addOK && ++phoneHomeCount > 10) {
                                        addOK = false;
                                    }
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    type = "MOBILE";
                                    jobj.putOpt("type", type);
                                    if (dbContact == null
                                            || dbContact.getMobilePhone() == null
                                            || dbContact.getMobilePhone().isEmpty()) {
                                        addOK = true;
                                    } else {
                                        addOK = checkAddPhone(phoneNumber, dbContact.getMobilePhone());
                                    }
                                    if (addOK && ++phoneMobileCount > 10) {
                                        addOK = false;
                                    }
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                                    break;
                                case
                                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                    type = "OFFICE";
                                    jobj.putOpt("type", type);
                                    if (dbContact == null
                                            || dbContact.getOfficePhone() == null
                                            || dbContact.getOfficePhone().isEmpty()) {
                                        addOK = true;
                                    } else {
                                        addOK = checkAddPhone(phoneNumber, dbContact.getOfficePhone());
                                    }

                                    if (addOK && ++phoneOfficeCount > 10) {
                                        addOK = false;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (addOK) {
                                array.put(jobj);
                            }
                        } catch (JSONException ex) {
                            Log.e("ImportContactTask", ex.getLocalizedMessage(), ex);
                        }
                        phoneCur.moveToNext();
                    }
                }
            }
        }

        // Returns null rather than "[]" when nothing was collected.
        if (array.length() > 0) {
            return array.toString();
        } else {
            return null;
        }

    }

    /**
     * Returns false when the number equals any stored entry as an exact string match, and true for
     * an empty list.
     */
    private boolean checkAddPhone(@NonNull String phoneNumber, @NonNull List<LiteTeleNumber> dbPhoneList) {
        boolean addOK = true;
        for (LiteTeleNumber phone : dbPhoneList) {
            // already exist
            if (phoneNumber.equals(phone.getNumber())) {
                addOK = false;
                break;
            }
        }
        return addOK;
    }

    /**
     * Company and title from the device fill only fields that are still blank, and the literal
     * text "null" is treated as missing.
     */
    private void setOrganization(@NonNull Context context, @NonNull String contactId, @NonNull LiteMyContact extContact) {
        MobileAddressOrgEntry ucextContactOrg = MobileAddressBookUtil.getOrganization(context, Long.parseLong(contactId));
        if (ucextContactOrg != null) {
            String compNm = ucextContactOrg.getOrg();
            if (StringUtils.isBlank(extContact.getCompany()) && StringUtils.isNotBlank(compNm) && !"null".equals(compNm)) {
                extContact.setCompany(compNm);
            }
            String title = ucextContactOrg.getTitle();
            if (StringUtils.isBlank(extContact.getTitle()) && StringUtils.isNotBlank(title) && !"null".equals(title)) {
                extContact.setTitle(title);
            }
        }
    }

}

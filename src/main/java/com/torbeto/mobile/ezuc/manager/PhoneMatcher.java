package com.torbeto.mobile.ezuc.manager;

import android.content.Context;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.mobile.ezuc.bean.MobilePhoneContact;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.MobileAddressBookUtil;
import com.torbeto.mobile.ezuc.util.PhoneNoUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds whose a phone number is: an extension first, then an employee's other numbers, then (when
 * asked) the personal contacts and the phone's own address book.
 */
public class PhoneMatcher {

    /** The owner of the number, or null when nobody has it. withAddressBooks adds match types 5 and 6. */
    public static PhoneMatcherResult match(Context ctx, String number, boolean withAddressBooks) {
        String num = PhoneNoUtil.cleanPhoneNo(number);
        if (StringUtils.isEmpty(num)) {
            return null;
        }
        LiteContact contact = UCDBContact.findByExtension(ctx, num);
        if (contact != null) {
            int type = JidUtil.isLocationJid(contact.getJid()) ? 1 : 0;
            return new PhoneMatcherResult(type, contact, contact.getJid(), ContactManager.getContactFullName(contact));
        }
        contact = UCDBContact.findByPhone(ctx, num);
        if (contact != null) {
            return new PhoneMatcherResult(4, contact, contact.getJid(), ContactManager.getContactFullName(contact));
        }
        if (!withAddressBooks) {
            return null;
        }
        LiteMyContact myContact = UCDBExternalContact.findByPhone(ctx, num);
        if (myContact != null) {
            return new PhoneMatcherResult(5, null, myContact.getId() + "@externalcontact", myContact.getName());
        }
        MobilePhoneContact mobileContact = MobileAddressBookUtil.findContactByPhoneNumber(ctx, num);
        if (mobileContact != null) {
            return new PhoneMatcherResult(6, null, mobileContact.getContactId() + "@mobilecontact", mobileContact.getName());
        }
        return null;
    }
}

package com.torbeto.mobile.ezuc.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.bean.DialType;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo.LineInfoType;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.SiteManager;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.phone.PhoneActivity;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PhoneNoUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.view.ToastUtil;

/**
 * A dial that waits for the mic (and camera) permission. It works out whom and what number to
 * call, has PhoneAgent dial it, and opens the call screen on the current line. A line-2 dial is the
 * consult call of a transfer (purpose 1) or an invite (purpose 3) from the call screen, which
 * follows the current line by itself; refusing it resumes the held first call.
 */
public abstract class BaseDialAction implements PermissionAction {
    protected final Context mCtx;
    private final int mLine;
    private final int mPurpose;
    private final boolean mVideo;

    protected BaseDialAction(Context ctx, boolean video) {
        this(ctx, 0, 0, video);
    }

    protected BaseDialAction(Context ctx, int line, int purpose, boolean video) {
        mCtx = ctx;
        mLine = line;
        mPurpose = purpose;
        mVideo = video;
    }

    /** The target, its number being the one to dial; null when there is none. */
    protected abstract PhoneLineInfo getLineInfo();

    @Override
    public void execute() {
        PhoneLineInfo lineInfo = getLineInfo();
        if (lineInfo == null) {
            ToastUtil.show(mCtx, mCtx.getString(R.string.call_no_phone_num_to_dial), Toast.LENGTH_SHORT);
            reject();
            return;
        }
        if (mLine == 1) {
            lineInfo.setDailType(mPurpose == 1 ? DialType.CONSULT_TRANSFER : DialType.CONSULT_INVITE);
        }
        if (PhoneAgent.getInstance(mCtx).dial(mLine, lineInfo, mVideo) && mLine == 0) {
            Intent intent = new Intent(mCtx, PhoneActivity.class);
            if (!(mCtx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mCtx.startActivity(intent);
        }
    }

    @Override
    public void reject() {
        PhoneAgent agent = PhoneAgent.getInstance(mCtx);
        if (mLine == 1 && agent.getCallLine(0).getState() == CallState.HOLD) {
            agent.toggleHold(0);
        }
    }

    /** A number dialled as it is: cleaned, and null when nothing is left. */
    protected static PhoneLineInfo number(int type, String jid, String number) {
        String clean = PhoneNoUtil.cleanPhoneNo(number);
        if (clean.isEmpty()) {
            return null;
        }
        PhoneLineInfo lineInfo = new PhoneLineInfo();
        lineInfo.setType(type);
        lineInfo.setJid(jid);
        lineInfo.setNumber(clean);
        return lineInfo;
    }

    /** An employee's or location's number; names and id come from the address book. */
    protected PhoneLineInfo contact(String jid, String number) {
        PhoneLineInfo lineInfo = number(JidUtil.isLocationJid(jid) ? LineInfoType.LOCATION : LineInfoType.EMPLOYEE, jid, number);
        LiteContact contact = ContactManager.getContact(mCtx, jid);
        if (lineInfo != null && contact != null) {
            lineInfo.setEmpId(contact.getId());
            lineInfo.setName1(contact.getName());
            lineInfo.setName2(contact.getEnglishName());
        }
        return lineInfo;
    }

    /** An extension on the site: another site's extension is dialled behind that site's prefix. */
    protected PhoneLineInfo extension(String jid, Long siteId, String ext) {
        PhoneLineInfo lineInfo = contact(jid, siteId == null || siteId == PreferencesUtil.getSipUsePbxSite(mCtx)
                ? ext : SiteManager.getSitePrefixById(mCtx, siteId) + ext);
        if (lineInfo != null) {
            lineInfo.setSiteId(siteId);
        }
        return lineInfo;
    }
}

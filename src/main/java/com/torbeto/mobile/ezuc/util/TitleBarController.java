/*
 * Drives a shared title bar: it looks up the bar's views once from a root view, hides everything
 * through reset, and then offers enable methods that each show one element and can attach a
 * listener. The left side holds a status icon, a back button, an unread count and a back action
 * text. The centre holds the title, and the right side holds sort, add with a badge, an action
 * text, a checkbox and a three-way radio group. hideView is the shared undo step used by reset and
 * the switch methods, so calling reset before setting up a screen leaves every element hidden with
 * no click listener.
 */
package com.torbeto.mobile.ezuc.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.R;

public class TitleBarController {
    private final ImageView mStatusView;
    private final LinearLayout mBackGroup;
    private final ImageView mBackBtn;
    private final TextView mUnreadView;
    private final TextView mBackActionBtn;
    private final RelativeLayout mMainTitleGroup;
    private final TextView mMainTitleView;
    private final LinearLayout mBtnGroup;
    private final ImageView mSortView;
    private final ImageView mAddView;
    private final TextView mAddBtnUnreadAmountView;
    private final TextView mActionBtnView;
    private final CheckBox mCheckBox;
    private final RadioGroup mContactListOptionGroup;
    private final RadioButton mEnterprise;
    private final RadioButton mConferenceRoom;
    private final RadioButton mPersonal;
    /**
     * Minimum widths for the left and right groups in pixels, converted from 80 dp and 40 dp; the
     * narrow value is applied only by enableContactListOptionGroup.
     */
    private final int mMinWidthDefault;
    private final int mMinWidthNarrow;
    /**
     * Application context that enableAddBtn uses to read the punch reminder preference; it is
     * assigned only by the Activity constructor, after the View constructor has already run reset.
     */
    private Context context;


    /**
     * Searches the whole window decor view for the bar's ids, so the bar can sit anywhere in the
     * activity layout.
     */
    public TitleBarController(Activity activity) {
        this(activity.getWindow().getDecorView());
        this.context = activity.getApplicationContext();
    }

    /**
     * Any id missing under rootView leaves its field null; hideView tolerates that, but the enable
     * methods use their view directly and so require it to exist. reset runs last so every element
     * starts hidden.
     */
    public TitleBarController(View rootView) {
        mStatusView = rootView.findViewById(R.id.imgStatus);
        mBackGroup = rootView.findViewById(R.id.backGroup);
        mBackBtn = rootView.findViewById(R.id.backBtn);
        mUnreadView = rootView.findViewById(R.id.unreadCountBtn);
        mBackActionBtn = rootView.findViewById(R.id.backActionBtn);
        mMainTitleGroup = rootView.findViewById(R.id.mainTitleGroup);
        mMainTitleView = rootView.findViewById(R.id.mainTitle);
        mBtnGroup = rootView.findViewById(R.id.btnGroup);
        mSortView = rootView.findViewById(R.id.sortBtn);
        mAddView = rootView.findViewById(R.id.addBtn);
        mAddBtnUnreadAmountView = rootView.findViewById(R.id.addBtnUnreadAmount);
        mActionBtnView = rootView.findViewById(R.id.actionBtn);
        mCheckBox = rootView.findViewById(R.id.photoChkBox);
        mContactListOptionGroup = rootView.findViewById(R.id.contactListOptionGroup);
        mEnterprise = rootView.findViewById(R.id.enterprise);
        mConferenceRoom = rootView.findViewById(R.id.conference_room);
        mPersonal = rootView.findViewById(R.id.personal);
        mMinWidthDefault = CommonUtil.convertDpToPixel(rootView.getContext(), 80.0F);
        mMinWidthNarrow = CommonUtil.convertDpToPixel(rootView.getContext(), 40.0F);
        reset();
    }

    /**
     * Both side groups go back to the default minimum width and their children are hidden. The
     * back group and button group containers keep their own visibility.
     */
    public void reset() {
        //left
        mBackGroup.setMinimumWidth(mMinWidthDefault);
        hideView(mStatusView);
        hideView(mBackBtn);
        hideView(mUnreadView);
        hideView(mBackActionBtn);

        //center
        hideView(mMainTitleGroup);
        // mMainTitleGroup is a RelativeLayout, so hideView on it only hides the group; the title
        // inside is cleared separately so a later enableMainTitle shows no stale text, listener or
        // drawable.
        if (mMainTitleView != null) {
            mMainTitleView.setText("");
            mMainTitleView.setVisibility(View.GONE);
            mMainTitleView.setOnClickListener(null);
            mMainTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        //right
        mBtnGroup.setMinimumWidth(mMinWidthDefault);
        hideView(mAddView);
        hideView(mAddBtnUnreadAmountView);
        hideView(mSortView);
        hideView(mActionBtnView);
        hideView(mContactListOptionGroup);
        hideView(mEnterprise);
        hideView(mConferenceRoom);
        hideView(mPersonal);
        hideView(mCheckBox);
    }

    /**
     * A null view is ignored. TextView subclasses other than RadioButton also lose their text and
     * compound drawables, so a CheckBox or a text button is wiped while radio buttons keep their
     * labels. Image views keep their image, and checked-change listeners stay registered.
     */
    public void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
            view.setOnClickListener(null);
            if (!(view instanceof RadioButton)) {
                if (view instanceof TextView) {
                    ((TextView) view).setText("");
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Only the right-side buttons and the add badge; the checkbox, radio group and group widths
     * are left as they are.
     */
    public void hideRightBtnGroup() {
        hideView(mSortView);
        hideView(mAddView);
        hideView(mAddBtnUnreadAmountView);
        hideView(mActionBtnView);
    }

    /**
     * Passing null keeps whatever click listener the icon already had, which after reset is none.
     */
    public ImageView enableStatusBtn(View.OnClickListener listener) {
        mStatusView.setVisibility(View.VISIBLE);
        if (listener != null) {
            mStatusView.setOnClickListener(listener);
        }

        return mStatusView;
    }

    /**
     * The same listener goes on both the back group and the button, so a tap on either triggers
     * it. reset does not run hideView on the group, so the group's listener survives a reset.
     */
    public void enableNaviBackGroup(View.OnClickListener listener) {
        mBackBtn.setVisibility(View.VISIBLE);
        if (listener != null) {
            mBackGroup.setOnClickListener(listener);
            mBackBtn.setOnClickListener(listener);
        }
    }

    /**
     * Sets INVISIBLE rather than VISIBLE, so the count keeps its layout space but does not draw
     * until the caller changes its visibility.
     */
    public TextView enableUnreadBtn(View.OnClickListener listener) {
        mUnreadView.setVisibility(View.INVISIBLE);
        if (listener != null) {
            mUnreadView.setOnClickListener(listener);
        }

        return mUnreadView;
    }

    public void enableBackActionBtn(int strId, View.OnClickListener listener) {
        mBackActionBtn.setText(strId);
        mBackActionBtn.setVisibility(View.VISIBLE);
        if (listener != null) {
            mBackActionBtn.setOnClickListener(listener);
        }
    }

    /**
     * Both the group and the title view must be shown, because reset hides them separately; this
     * overload sets no text.
     */
    public TextView enableMainTitle() {
        mMainTitleGroup.setVisibility(View.VISIBLE);
        mMainTitleView.setVisibility(View.VISIBLE);
        return mMainTitleView;
    }

    public void enableMainTitle(String mainTitle) {
        mMainTitleGroup.setVisibility(View.VISIBLE);
        mMainTitleView.setVisibility(View.VISIBLE);
        mMainTitleView.setText(mainTitle);
    }

    public TextView enableMainTitle(int mainTitle) {
        mMainTitleGroup.setVisibility(View.VISIBLE);
        mMainTitleView.setVisibility(View.VISIBLE);
        mMainTitleView.setText(mainTitle);
        return mMainTitleView;
    }

    public ImageView enableSortBtn(View.OnClickListener listener) {
        mSortView.setVisibility(View.VISIBLE);
        if (listener != null) {
            mSortView.setOnClickListener(listener);
        }
        return mSortView;
    }

    /**
     * The badge is touched only when showUnreadAmount is true: it is then shown if the
     * PUNCH_REMINDER_FLAG preference is true and hidden otherwise. With false it keeps its current
     * visibility.
     */
    public ImageView enableAddBtn(View.OnClickListener listener, boolean showUnreadAmount) {
        mAddView.setVisibility(View.VISIBLE);

        //給卡打卡功能用
        if (showUnreadAmount) {
            boolean needToShowPunchReminder = PreferencesUtil.getBoolean(context, "PUNCH_REMINDER_FLAG", false);
            if (needToShowPunchReminder) {
                mAddBtnUnreadAmountView.setVisibility(View.VISIBLE);
            } else {
                mAddBtnUnreadAmountView.setVisibility(View.GONE);
            }
        }

        if (listener != null) {
            mAddView.setOnClickListener(listener);
        }

        return mAddView;
    }

    public TextView enableActionBtn(int strId, View.OnClickListener listener) {
        mActionBtnView.setText(strId);
        mActionBtnView.setVisibility(View.VISIBLE);
        if (listener != null) {
            mActionBtnView.setOnClickListener(listener);
        }
        return mActionBtnView;
    }

    public TextView getAddBtnUnreadAmountView() {
        return mAddBtnUnreadAmountView;
    }

    /**
     * Passes false for showUnreadAmount, so the add badge keeps whatever visibility it had before
     * the switch.
     */
    public ImageView switchFromActionBtnToAddContactBtn(View.OnClickListener addBtnListener) {
        hideView(mActionBtnView);
        return enableAddBtn(addBtnListener, false);
    }

    /**
     * The badge is hidden along with the add button so it does not remain beside the action text.
     */
    public void switchFromAddContactToActionBtn(int strId, View.OnClickListener actionBtnListener) {
        hideView(mAddView);
        hideView(mAddBtnUnreadAmountView);
        enableActionBtn(strId, actionBtnListener);
    }

    //導覽群組裡面的三個功能調整layout
    public void enableContactListOptionGroup() {
        mBackGroup.setMinimumWidth(mMinWidthNarrow);
        mBtnGroup.setMinimumWidth(mMinWidthNarrow);
        mContactListOptionGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the button and registers a checked-change listener; null keeps the previous one. The
     * button appears only if enableContactListOptionGroup has also made its group visible.
     */
    public RadioButton getEnterpriseBtn(CompoundButton.OnCheckedChangeListener listener) {
        mEnterprise.setVisibility(View.VISIBLE);
        if (listener != null) {
            mEnterprise.setOnCheckedChangeListener(listener);
        }
        return mEnterprise;
    }

    /**
     * Same contract as getEnterpriseBtn.
     */
    public RadioButton getConferenceRoomBtn(CompoundButton.OnCheckedChangeListener listener) {
        mConferenceRoom.setVisibility(View.VISIBLE);
        if (listener != null) {
            mConferenceRoom.setOnCheckedChangeListener(listener);
        }
        return mConferenceRoom;
    }

    public RadioButton getPersonalBtn(CompoundButton.OnCheckedChangeListener listener) {
        mPersonal.setVisibility(View.VISIBLE);
        if (listener != null) {
            mPersonal.setOnCheckedChangeListener(listener);
        }
        return mPersonal;
    }

    /**
     * Returned without changing visibility; after reset it is hidden with its text cleared, so the
     * caller must show and label it.
     */
    public CheckBox getCheckBox() {
        return mCheckBox;
    }

}

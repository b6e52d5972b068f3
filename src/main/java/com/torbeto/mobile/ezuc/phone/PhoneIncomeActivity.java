/*
 * Shows the incoming-call screen for the phone agent's current call line, lighting the screen and
 * appearing over the lock screen, then fills in the caller's labels and photo and offers reject,
 * audio-answer and (when the line has video) video-answer buttons. Answering goes through a
 * microphone or mic-plus-camera permission check first, and doAnswerAfterPermisisonCheck then
 * answers and opens PhoneActivity. Reject and answer share one tap guard and tap counter.
 * Event-bus messages refresh the screen, jump to MainActivity, or close it once the call stops
 * ringing.
 */
package com.torbeto.mobile.ezuc.phone;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torbeto.mobile.ezuc.MainActivity;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.action.AnsweredPhoneAction;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo.LineInfoType;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.PhoneStateChangedEvent;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.ViewUtils;
import com.torbeto.mobile.view.ToastUtil;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneIncomeActivity extends BasePhoneActivity {

	private ImageView mPhoneIncomeReject;
	private ImageView mPhoneIncomeAnswer;
    private ImageView mPhoneIncomeAnswerVideo;
	private OnBackPressedCallback backCallback;

	/**
	 * Passed on to PhoneActivity when answering, and decides whether an idle line closes with a
	 * slide animation or sends the task to the back.
	 */
	private boolean ucInForeground = true;
	/**
	 * When true, refreshPhoneInfo answers with audio as soon as the caller info has been shown,
	 * with no tap needed.
	 */
	private boolean noticeAnswered = false;
	/**
	 * Set by the first tap on reject or answer so that later taps are ignored. The answer path
	 * clears it again after its permission check ends.
	 */
	private boolean isClickPhoneButton;

	private TextView phoneTitle1, phoneTitle2, phoneTitle3;
	/**
	 * Counts every reject/answer tap, including ignored ones. Once it reaches 5 while the guard is
	 * set, the SIP phone is reset, e.g. first tap sets the guard (count 1), taps 2 to 4 are
	 * dropped, tap 5 resets. The answer path does not clear this counter.
	 */
	private int isClickPhoneButtonCount;

	@Override
	protected void initialView(Bundle savedInstanceState) {
		Intent intent = getIntent();
		ucInForeground = intent.getBooleanExtra("uc_in_foreground", true);
		noticeAnswered = intent.getBooleanExtra("noticeAnswered", false);

		// Show over the lock screen and turn the screen on while ringing
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
			setTurnScreenOn(true);
			setShowWhenLocked(true);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_phone_income);

		View rootView = findViewById(R.id.incomingRoot);
		int paddingLeft = rootView.getPaddingLeft();
		int paddingTop = rootView.getPaddingTop();
		int paddingRight = rootView.getPaddingRight();
		int paddingBottom = rootView.getPaddingBottom();
		// Padding is read once above and added to each time, so repeated inset passes do not
		// stack. The bottom uses whichever is taller, nav bar or keyboard, e.g. nav 48px and
		// keyboard 0 gives base+48.
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
			int navBarHeight = Math.max(systemBars.bottom, ime.bottom);
			v.setPadding(paddingLeft + systemBars.left, paddingTop + systemBars.top, paddingRight + systemBars.right,
					paddingBottom + navBarHeight);
			return insets;
		});

		// Enabled from the start, so back is always consumed here, and the screen only closes when
		// there is no line or it is already idle.
		backCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Back is ignored while a call is still active
				CallLine callLine = getPhoneAgent().getCurrentCallLine();
				if (callLine == null || callLine.getState() == CallState.IDLE)
					finish();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, backCallback);

		isClickPhoneButton = false;
		isClickPhoneButtonCount = 0;
		phoneTitle1 = (TextView) findViewById(R.id.phoneTitle1);
		phoneTitle2 = (TextView) findViewById(R.id.phoneTitle2);
		phoneTitle3 = (TextView) findViewById(R.id.phoneTitle3);
		mCallerPhoto = (ImageView)findViewById(R.id.phoneIncomePhoto);
		mPhoneIncomeReject = (ImageView)findViewById(R.id.phoneIncomeReject);
		mPhoneIncomeAnswer = (ImageView)findViewById(R.id.phoneIncomeAnswer);
        mPhoneIncomeAnswerVideo = (ImageView)findViewById(R.id.phoneIncomeAnswerVideo);
		// Video-capable lines show three buttons with 10dp side margins. Otherwise the video
		// button is hidden and the remaining two get 30dp. One params object is applied to all
		// three buttons.
		PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
		if (lineInfo != null && lineInfo.getVideoCount() > 0) {
			int horizontalMargin = CommonUtil.convertDpToPixel(this, 10f);
			ViewGroup.MarginLayoutParams rejectStars = (ViewGroup.MarginLayoutParams) mPhoneIncomeReject.getLayoutParams();
			rejectStars.setMargins(horizontalMargin, 0, horizontalMargin, 0);
			mPhoneIncomeReject.setLayoutParams(rejectStars);
			mPhoneIncomeAnswer.setLayoutParams(rejectStars);
            mPhoneIncomeAnswerVideo.setLayoutParams(rejectStars);
            mPhoneIncomeAnswerVideo.setVisibility(View.VISIBLE);
		} else {
			int horizontalMargin = CommonUtil.convertDpToPixel(this, 30f);
			ViewGroup.MarginLayoutParams rejectStars = (ViewGroup.MarginLayoutParams) mPhoneIncomeReject.getLayoutParams();
			rejectStars.setMargins(horizontalMargin, 0, horizontalMargin, 0);
			mPhoneIncomeReject.setLayoutParams(rejectStars);
			mPhoneIncomeAnswer.setLayoutParams(rejectStars);
            mPhoneIncomeAnswerVideo.setLayoutParams(rejectStars);
            mPhoneIncomeAnswerVideo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void doAction(Intent intent) {
		refreshPhoneInfo();
	}
	
	/**
	 * Closes the screen when the current line is no longer ringing or has no info. This also makes
	 * a late refresh after the call ended close the screen.
	 */
	private void refreshPhoneInfo() {
		final CallLine callLine = getPhoneAgent().getCurrentCallLine();
		PhoneLineInfo lineInfo = callLine.getLineInfo();
		if (callLine.getState() != CallState.INCOMING_CALL || lineInfo == null) {
			Log.e("PhoneIncomeActivity", "line info is null, please check .... ");
			finish(); // no line info, must be call state error, finish activity
			return;
		}

		// The three display labels map in order to the three title views, and a blank label hides
		// its view.
		String[] lables = lineInfo.getDispName(this);
		if (StringUtils.isNotBlank(lables[0])) {
			phoneTitle1.setText(lables[0]);
			phoneTitle1.setVisibility(View.VISIBLE);
		} else
			phoneTitle1.setVisibility(View.GONE);
		if (StringUtils.isNotBlank(lables[1])) {
			phoneTitle2.setText(lables[1]);
			phoneTitle2.setVisibility(View.VISIBLE);
		} else
			phoneTitle2.setVisibility(View.GONE);
		if (StringUtils.isNotBlank(lables[2])) {
			phoneTitle3.setText(lables[2]);
			phoneTitle3.setVisibility(View.VISIBLE);
		} else
			phoneTitle3.setVisibility(View.GONE);
		// The photo source depends on the caller type: employees and external contacts use
		// fetchPhoto on their contact record (external ids are trimmed first), locations and phone
		// address-book entries use their own icons, and trunk or any other type falls back to the
		// default icon.
		if (lineInfo.getType() == LineInfoType.EMPLOYEE)
			fetchPhoto(ContactManager.getContact(this, lineInfo.getJid()));
		else if (lineInfo.getType() == LineInfoType.LOCATION)
			ViewUtils.setPublicPhoneIcon(this, ContactManager.getContact(this, lineInfo.getJid()), mCallerPhoto);
		else if (lineInfo.getType() == LineInfoType.MY_CONTACT)
			fetchPhoto(UCDBExternalContact.getExternalContactById(this, JidUtil.trimExternalContactId(lineInfo.getJid())));
		else if(lineInfo.getType() == LineInfoType.MOBILE_CONTACT)
			ViewUtils.setPhoneAddressBookIcon(this, JidUtil.trimMobileContactId(lineInfo.getJid()), mCallerPhoto);
		else if(lineInfo.getType() == LineInfoType.TRUNK)
			ViewUtils.setDefaultIcon(this, mCallerPhoto);
		else
			ViewUtils.setDefaultIcon(this, mCallerPhoto);

		if (noticeAnswered){
			answerCall(false);
		}

	}

	/**
	 * Rejects on the first tap, then closes with a slide animation after a 1000 ms delay scheduled
	 * on the web agent.
	 */
	public void onClickHangup(View view) {
		isClickPhoneButtonCount++;
		if (isClickPhoneButton) {
			if (isClickPhoneButtonCount >= 5) {
				ToastUtil.debug(this, "XPhoneSIP Resetting!!", Toast.LENGTH_LONG);
				getPhoneAgent().resetSipPhone();
				finish();
			}
			return;
		}
		isClickPhoneButton = true;
		getPhoneAgent().rejectCall();
		getWebAgent().schedule(() -> {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}, 1000);
	}

    public void onClickAnswer(View view) { answerCall(false); }

    public void onClickAnswerVideo(View view) {
        answerCall(true);
    }

    /**
     * Records the answer mode in an AnsweredPhoneAction held in permissionAction before the check
     * starts. Video needs both mic and camera permission, while audio needs the mic only.
     */
    private void answerCall(boolean withVideo) {
        isClickPhoneButtonCount++;
        if (isClickPhoneButton) {
            if (isClickPhoneButtonCount >= 5) {
                ToastUtil.debug(this, "XPhoneSIP Resetting!!", Toast.LENGTH_LONG);
                getPhoneAgent().resetSipPhone();
                finish();
            }
            // Dismiss multiple click events
            return;
        }

        isClickPhoneButton = true;

        permissionAction = new AnsweredPhoneAction(this, withVideo);
        if (withVideo)
            checkMicVideoPermission();
        else
            checkMicPermission();
    }

    /**
     * Clears the guard after a declined permission check so the user can tap answer again.
     */
    public void doAnswerAfterPermisisonCheckCancel() {
        isClickPhoneButton = false;
    }

    /**
     * Answers only if the line is still ringing, so a caller who hung up during the permission
     * prompt is not answered and no call screen opens. Audio devices are refreshed before
     * answering.
     */
    public void doAnswerAfterPermisisonCheck(boolean withVideo) {
        isClickPhoneButton = false;
        getPhoneAgent().refreshDevs();
        if (getPhoneAgent().getCurrentCallLine().getState() == CallState.INCOMING_CALL) {
            getPhoneAgent().answerCurrentCall(withVideo);

            Intent intent = new Intent(PhoneIncomeActivity.this, PhoneActivity.class);
            intent.putExtra("uc_in_foreground", ucInForeground);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The application context is used here, which is why NEW_TASK is added, and
            // REORDER_TO_FRONT brings an existing PhoneActivity forward instead of stacking a new
            // one.
            getApplicationContext().startActivity(intent);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(EventBusMessage msg) {
		final int tag = msg.getTag();
		switch (tag) {
			// Tags 1008 and 1500 return to MainActivity with CLEAR_TOP, without finishing this
			// activity here. Tag 4023 re-reads the caller info.
			case 1008:
			case 1500: {
				Intent intent = new Intent(PhoneIncomeActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PhoneIncomeActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			}
			case 4023:
				refreshPhoneInfo();
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(final PhoneStateChangedEvent phoneState) {
		Log.i("PhoneIncomeActivity","PhoneIncomeActivity==========> getLine:" + phoneState.getLine());
		CallLine users = getPhoneAgent().getCallLine(phoneState.getLine());
		// While the current line is still ringing, events from other lines leave the screen open.
		CallLine current = getPhoneAgent().getCurrentCallLine();
		if (current != null && current.getState() == CallState.INCOMING_CALL)
			return;
		// Only IDLE and INCALL close the screen. Any other state of the reported line leaves it
		// open.
		switch (users.getState()) {
			case IDLE:
				finish();
				if (ucInForeground)
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				else
					moveTaskToBack(true);
				break;
			case INCALL:
				finish();
				break;
		}
	}
}

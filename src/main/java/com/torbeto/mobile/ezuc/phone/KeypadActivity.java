/*
 * Shows the in-call dial keypad in one of four modes: normal, transfer, invite a second line, or
 * DTMF. The mode and any starting number come from the saved state or the launch extras. Transfer
 * mode hands the typed number to the phone agent. Invite mode, and picking a list item, return the
 * number or a picker mode to the caller as the activity result. In normal and DTMF modes each
 * pressed digit is queued and sent as a tone from a background HandlerThread, one per 250 ms with
 * a 50 ms gap. Event bus messages close the screen; the queue, handler and thread are created at
 * the end of initialView and torn down in onDestroy.
 */
package com.torbeto.mobile.ezuc.phone;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo.LineInfoType;
import com.torbeto.mobile.ezuc.contact.SelectContactsActivity;
import com.torbeto.mobile.ezuc.event.ContactPhotoChangedEvent;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.event.PhoneStateChangedEvent;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.KeypadController;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.TitleBarController;
import com.torbeto.mobile.view.ToastUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeypadActivity extends BasePhoneActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Tone length in ms given to sendDTMF; the runnable also sleeps until this much time has
     * passed since the send, so each digit holds the worker thread for at least 250 ms.
     */
    private static final int TIMEOUT_DTMF = 250;
    /**
     * Gap in ms before the next queued digit is sent.
     */
    private static final int TIMEOUT_DTMF_INTERVAL = 50;
    /**
     * One of the Type constants, set in getParameter and checked on every key press and action
     * click.
     */
    private int mType;
    /**
     * True while the runnable is draining the queue; volatile because the worker thread writes it
     * and the UI thread reads it before deciding whether to post.
     */
    private volatile boolean mDtmfRunning = false;
    /**
     * Digits waiting to be sent. onDestroy sets it to null, and the runnable returns at once when
     * it finds null, so a run that starts after destroy sends nothing.
     */
    private volatile ConcurrentLinkedQueue<Character> mDtmfQueue;
    /**
     * A single instance is reposted for every digit, which lets removeCallbacks in onDestroy drop
     * whatever run is still pending.
     */
    private DTFMRunnable mDtmfTimer;
    private Handler mDtmfHandler;
    private HandlerThread mDtmfThread = null;
    private TitleBarController mTitleBarController;
    private KeypadController mKeyPadController;

    private Button mActionBtn;
    private Button mVideoBtn;
    private String mNumber;
    private View mCloudBaby;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ContactPhotoChangedEvent event) {
        // Refresh the photo only when the current line belongs to an employee whose jid matches
        // the event, ignoring case.
        final PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
        if (lineInfo != null && lineInfo.getType() == LineInfoType.EMPLOYEE && lineInfo.getJid().equalsIgnoreCase(event.getJid())) {
            fetchPhoto(ContactManager.getContact(this, lineInfo.getJid()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PhoneStateChangedEvent event) {
        final CallLine line = getPhoneAgent().getCurrentCallLine();

        // React only when the event is for the current line and that line has reached IDLE.
        if (line.getLineId() == event.getLine() && (line.getState() == CallState.IDLE)) {
            final ComponentName cName = new ComponentName(this, PhoneActivity.class);
            final ComponentName c = getCallingActivity();
            // getCallingActivity is null unless the keypad was started for result, so result 1 is
            // returned only to PhoneActivity; otherwise the keypad stays open.
            if (c != null && (c.compareTo(cName) == 0)) {
                Intent result = new Intent();
                result.putExtra("result", 1);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusMessage message) {
        switch (message.getTag()) {
            // Both tags close the keypad without setting a result.
            case 1008:
            case 1500: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void initialView(Bundle bundle) {
        setContentView(R.layout.activity_keyborad);
        View root = findViewById(R.id.keyboardRoot);
        // The layout padding is captured once, so each insets pass adds to the original values
        // instead of stacking on padding from earlier passes.
        int initialLeftPadding = root.getPaddingLeft();
        int initialTopPadding = root.getPaddingTop();
        int initialRightPadding = root.getPaddingRight();
        int initialBottomPadding = root.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            // Get insets for system bars (like navigation bar) and the IME
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());

            // Apply padding to the view, taking the largest inset (IME or system nav bar)
            int bottomInset = Math.max(systemBars.bottom, imeInsets.bottom);

            // Example: with a 48 px navigation bar and a 300 px keyboard open, the bottom padding
            // becomes the original plus 300.
            v.setPadding(initialLeftPadding + systemBars.left,
                    initialTopPadding + systemBars.top,
                    initialRightPadding + systemBars.right,
                    initialBottomPadding + bottomInset); // Apply the calculated bottom inset

            // Return insets to allow other views to respond accordingly
            return insets;
        });
        mCloudBaby = findViewById(R.id.cloudbaby);

        mActionBtn = (Button) findViewById(R.id.actionButton);
        mActionBtn.setOnClickListener(this);
        mVideoBtn = (Button) findViewById(R.id.videoActionBtn);
        mVideoBtn.setOnClickListener(this);
        // Must run after both buttons are looked up, because it styles them for the chosen mode.
        getParameter(bundle);

        // The two constructions differ only in the eleventh argument: false for DTMF mode, true
        // otherwise.
        if (mType == Type.DTMF) {
            mKeyPadController = new KeypadController(this, null, null, null, null, 0, 0, null, null, null, false, false);
        } else {
            mKeyPadController = new KeypadController(this, null, null, null, null, 0, 0, null, null, null, true, false);
        }
        mKeyPadController.showKeypad();

        // the controller exists only now, so the passed number is shown here
        if (StringUtils.isNotBlank(mNumber)) {
            mKeyPadController.showKeypad(mNumber, null);
        }

        // initial title bar
        mTitleBarController = new TitleBarController(this);
        mTitleBarController.enableNaviBackGroup(v -> onBackClicked());
        mTitleBarController.enableMainTitle(R.string.tab_dial);

        mDtmfRunning = false;

        // The thread must be started before getLooper is called; the handler then runs DTMF sends,
        // including their sleeps, off the UI thread.
        mDtmfThread = new HandlerThread("torbeto_keypad");
        mDtmfThread.start();

        mDtmfHandler = new Handler(mDtmfThread.getLooper());
        mDtmfQueue = new ConcurrentLinkedQueue<Character>();
        mDtmfTimer = new DTFMRunnable();
    }

    private void onBackClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Saved instance state takes priority over the intent extras; a missing "type" key reads as 0,
     * which is NORMAL.
     */
    private void getParameter(Bundle bundle) {
        if (bundle != null) {
            mType = bundle.getInt("type");
            mNumber = bundle.getString("number");
        } else {
            Bundle b = getIntent().getExtras();
            mType = b.getInt("type");
            mNumber = b.getString("number");
        }

        // Any value outside the known constants is treated like NORMAL.
        switch (mType) {
            case Type.TRANSFER:
                mCloudBaby.setVisibility(View.VISIBLE);
                showTransferButton();
                break;
            case Type.INVITED:
                mCloudBaby.setVisibility(View.VISIBLE);
                showLine2DialButton();
                break;

            case Type.DTMF:
                mCloudBaby.setVisibility(View.VISIBLE);
                showDtmfButton();
                break;

            case Type.NORMAL:
            default:
                mCloudBaby.setVisibility(View.GONE);
                showActionButton();
                break;
        }
    }

    private void showLine2DialButton() {
        mActionBtn.setVisibility(View.VISIBLE);
        mActionBtn.setBackgroundResource(R.drawable.btn_green);
        mActionBtn.setText(R.string.call_btn_dial_line2);
        mActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mActionBtn.setPadding(getResources().getDimensionPixelSize(R.dimen.button_drawable_padding), 0, getResources().getDimensionPixelSize(R.dimen.button_drawable_padding), 0);

        // Show video button only with a video call license
        if(PreferencesUtil.hasVideoCallLicense(this)) {
            mVideoBtn.setVisibility(View.VISIBLE);
            mVideoBtn.setBackgroundResource(R.drawable.btn_green);
            mVideoBtn.setText(R.string.call_btn_dial_line2_video);
            mVideoBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mVideoBtn.setPadding(getResources().getDimensionPixelSize(R.dimen.button_drawable_padding), 0, getResources().getDimensionPixelSize(R.dimen.button_drawable_padding), 0);
        }
    }

    /**
     * Transfer reuses the dial-line-2 label but adds the transfer icon, and never shows the video
     * button.
     */
    private void showTransferButton() {
        mActionBtn.setVisibility(View.VISIBLE);
        mActionBtn.setBackgroundResource(R.drawable.btn_green);
        mActionBtn.setText(R.string.call_btn_dial_line2);
        mActionBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.transfer, 0, 0, 0);
        mActionBtn.setPadding(getResources().getDimensionPixelSize(R.dimen.button_drawable_padding), 0, getResources().getDimensionPixelSize(R.dimen.button_drawable_padding), 0);

        mVideoBtn.setVisibility(View.GONE);
    }

    /**
     * Styled as a red hang-up button, but handleActionClick does nothing for NORMAL mode.
     */
    private void showActionButton() {
        mActionBtn.setVisibility(View.VISIBLE);
        mActionBtn.setBackgroundResource(R.drawable.btn_red);
        mActionBtn.setText(R.string.call_btn_hangup);
        mActionBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.answer, 0, 0, 0);
        mActionBtn.setPadding(getResources().getDimensionPixelSize(R.dimen.button_drawable_padding), 0, getResources().getDimensionPixelSize(R.dimen.button_drawable_padding), 0);

        mVideoBtn.setVisibility(View.GONE);
    }

    /**
     * DTMF mode has no action buttons; digits only produce tones.
     */
    private void showDtmfButton() {
        mActionBtn.setVisibility(View.GONE);
        mVideoBtn.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    public void onClickKeypadBackspace(View view) {
        mKeyPadController.handleBackspaceKey(view);
    }

    @SuppressWarnings("unused")
    public void onClickKeypadNumberButton(View view) {
        // handleNumberKey returns the pressed character. Transfer and invite modes only build up
        // the number, while the other modes also queue a tone.
        char ch = mKeyPadController.handleNumberKey(view);
        if (mType == Type.TRANSFER || mType == Type.INVITED) {
            // do nothing
        } else {
            mDtmfQueue.add(ch);
            // Post only when no drain is in progress; a running drain picks up the new digit
            // itself.
            if (!mDtmfRunning) {
                mDtmfHandler.postDelayed(mDtmfTimer, 1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the queue makes later runs return early, removeCallbacks drops a pending post,
        // and quitting the thread stops its looper.
        mDtmfRunning = false;
        mDtmfQueue = null;
        mDtmfHandler.removeCallbacks(mDtmfTimer);
        mKeyPadController.release();
        mKeyPadController = null;

        if (mDtmfThread != null) {
            mDtmfThread.quit();
            mDtmfThread = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons use the full typed number; only the video flag differs.
        final String number = mKeyPadController.getInputAll();

        if (v.getId() == R.id.actionButton) {
            handleActionClick(number, false);
        } else if (v.getId() == R.id.videoActionBtn) {
            handleActionClick(number, true);
        }
    }

    private void handleActionClick(String number, boolean video) {
        switch (mType) {
            case Type.NORMAL: {
                // do nothing
                break;
            }

            case Type.TRANSFER: {
                final PhoneLineInfo lineInfo = getPhoneAgent().getCurrentCallLine().getLineInfo();
                // No transfer is attempted on a conference line, and a blank number is silently
                // ignored.
                if (lineInfo != null && lineInfo.isMeetme()) {
                    break;
                }
                if (StringUtils.isNotBlank(number)) {
                    getPhoneAgent().transfer(number);
                }
                break;
            }

            case Type.INVITED: {
                if (StringUtils.isBlank(number)) {
                    // A blank number shows a toast and leaves the keypad open.
                    ToastUtil.show(this, super.getString(R.string.abook_placeholder_plz_enter_phone_num), 1);
                } else {
                    // Returns the typed number and the video flag to the caller and closes the
                    // keypad.
                    Intent result = new Intent();
                    result.putExtra("number", number);
                    result.putExtra("video", video);
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
            }

            case Type.DTMF: {
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = null;
        // Positions 0 and 1 map to picker modes; any other position returns a null name.
        switch (position) {
            case 0: {
                name = SelectContactsActivity.PickerMode.Empolyee.toString();
                break;
            }
            case 1: {
                name = SelectContactsActivity.PickerMode.MyChatRoom.toString();
                break;
            }
        }
        final Intent result = new Intent();
        // Result 2 tells the caller a picker was chosen, unlike the result 1 sent when the line
        // goes idle.
        result.putExtra("result", 2);
        result.putExtra("name", name);
        result.putExtra("type", mType);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void doAction(Intent action) {
    }

    private class DTFMRunnable implements Runnable {
        /**
         * Holds the send timestamp first, then is reused for the remaining sleep time.
         */
        private long time;

        @Override
        public void run() {
            // A local copy is taken because onDestroy may null the field while this runs.
            final ConcurrentLinkedQueue<Character> queue = mDtmfQueue;
            if (queue == null) {
                return;
            }
            mDtmfRunning = true;

            if (!queue.isEmpty()) {
                Character ch = queue.poll();
                if (ch != null) {
                    time = SystemClock.elapsedRealtime();
                    getPhoneAgent().sendDTMF(ch.charValue(), TIMEOUT_DTMF);
                    Log.d("KeypadActivity", "dtmf send:" + ch);
                    // wait out whatever is left of the tone duration
                    time = TIMEOUT_DTMF - (SystemClock.elapsedRealtime() - time);

                    // Example: if sendDTMF took 30 ms, the thread sleeps 220 ms; if it took 250 ms
                    // or more, it does not sleep.
                    if (time > 0) {
                        //noinspection EmptyCatchBlock
                        try {
                            Thread.sleep(time);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }

            if (!queue.isEmpty()) {
                // The flag stays true, so the UI thread does not post a second, overlapping drain.
                mDtmfHandler.postDelayed(mDtmfTimer, TIMEOUT_DTMF_INTERVAL);
            } else {
                mDtmfRunning = false;
                // A digit added between the emptiness check above and clearing the flag would have
                // seen the flag still true and not been posted, so the queue is checked again.
                if (!queue.isEmpty()) {
                    mDtmfHandler.postDelayed(mDtmfTimer, TIMEOUT_DTMF_INTERVAL);
                }
            }
        }
    }

    /* types of keypad */
    public static class Type {
        /**
         * These values travel as the "type" extra and are echoed back in onItemClick's result.
         */
        public static final int NORMAL = 0;
        public static final int TRANSFER = 1;
        public static final int INVITED = 2;
        public static final int DTMF = 3;
    }
}

/*
 * Drives an on-screen dial pad: it shows and hides the keypad panel, inserts pressed digits at the
 * cursor while playing a DTMF tone, and resizes the input text to fit. Either constructor looks up
 * the views, wires touch, long-press and text-change listeners, then hides the panel and syncs the
 * call buttons. Every text change re-fits the font and, when the plus keypad is enabled, starts a
 * background suggestion query whose results are applied on the main thread only if no newer query
 * has replaced it. The tone generator is created lazily, freed on every hide, and release() drops
 * all view references.
 */
package com.torbeto.mobile.ezuc.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.SimpleContactInfo;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.db.UCDBMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Listening to the hide animation lets onAnimationEnd finish the hide by setting the panel GONE
 * once the slide-out completes.
 */
public class KeypadController implements Animation.AnimationListener {
    /**
     * The same list instance is handed to the suggestion adapter, so it is only ever refilled in
     * place (clear then addAll) and never replaced.
     */
    private final List<HistoryItem> filteredHistory = new ArrayList<>();
    private ImageView mBackImage;

    /**
     * Receives the panel's visibility each time the switch button icon is updated.
     */
    public interface ISwitchListener {
        void switchView(boolean shown);
    }

    /**
     * Bound to the main looper so suggestion results computed on worker threads are applied on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Used both as the ToneGenerator volume (0 to 100 scale) and as each tone's duration in
     * milliseconds.
     */
    private static final int TONE_PERIOD = 80;
    private static final String myPrefix = "";
    private final int mOnRes;
    private final int mOffRes;
    private View mSwitchBtn;
    private final TextView mBtnOutbound;
    private final TextView mBtnVoiceCall;
    private final TextView mBtnVideoCall;
    private Animation mAnimationOn;
    private Animation mAnimationOff;
    private ToneGenerator mTone;
    private final ISwitchListener mListener;
    private View mPhoneKeypadArea;
    private EditText mKeypadInputText;
    private View mPhoneKeypad;
    private final View mButtonZero;
    private final View mButtonStar;
    /**
     * Set by a long press on zero and cleared by the very next handleNumberKey call, so it affects
     * exactly one key.
     */
    private boolean isZeroToPlus = false;
    /**
     * Set by a long press on star and cleared by the next handleNumberKey call.
     */
    private boolean isStarToDot = false;
    /**
     * Becomes true in release(); after that getTone returns null, so no new generator is ever
     * created.
     */
    private boolean mIsTerminated;
    private final boolean mHasPlusKeyPad;
    /**
     * Caller-supplied id stored by showKeypad and only handed back through getLinkId.
     */
    private String mLinkId;
    private RecyclerView suggestions;
    private RelativeLayout topKeypadSpinner;
    private SuggestionAdapter suggestionAdapter;
    /**
     * Holds the most recently started suggestion query; a finished query applies its results only
     * if it is still this object.
     */
    private Runnable suggestionRunnable;
    private Activity mAct;
    private View mParentView;

    /**
     * Looks up all keypad views under parentView, so that view must contain them; calls
     * hideKeypadWithoutAnimation and onVideoPermissionChanged, which need the button fields
     * assigned first.
     */
    public KeypadController(Activity act, View parentView, View switchBtn, TextView btnOutbound, TextView btnVoiceCall, TextView btnVideoCall, int onRes, int offRes, Animation animationOn, Animation animationOff, ISwitchListener listener, boolean hasPlusKeyPad) {
        mAct = act;
        mParentView = parentView;
        mOnRes = onRes;
        mOffRes = offRes;
        mSwitchBtn = switchBtn;
        mBtnOutbound = btnOutbound;
        mBtnVoiceCall = btnVoiceCall;
        mBtnVideoCall = btnVideoCall;
        mAnimationOn = animationOn;
        mAnimationOff = animationOff;
        mListener = listener;
        mIsTerminated = false;
        mHasPlusKeyPad = hasPlusKeyPad;
        // Only the off animation gets the listener; the on animation needs no end callback.
        if (mAnimationOff != null) mAnimationOff.setAnimationListener(this);

        mPhoneKeypadArea = mParentView.findViewById(R.id.phonekeypadareapanel);
        mKeypadInputText = mParentView.findViewById(R.id.keypad_input);
        mKeypadInputText.setTextIsSelectable(true);
        mKeypadInputText.setCursorVisible(true);

        // Any touch-down (action 0 is ACTION_DOWN) on the panel hides the keypad; returning true
        // consumes every event so nothing beneath the panel reacts.
        mPhoneKeypadArea.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == 0) {
                    hideKeypad(this + " onTouch " + v + " " + event);
                    v.performClick();
                }
                return true;
            }
        });

        mPhoneKeypad = mParentView.findViewById(R.id.phonekeypadarea);
        if (mPhoneKeypad != null) {
            // The keypad consumes every touch itself and only reports a click on ACTION_UP, so
            // touching it never hides the panel.
            mPhoneKeypad.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            });
        }

        // Runs on every edit, including programmatic setText and insert calls, so the font is
        // re-fitted after each key.
        mKeypadInputText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateFontSize();
            }
        });

        mButtonZero = mParentView.findViewById(R.id.keypad_zero);
        if (mHasPlusKeyPad) {
            // A long press on zero yields '+' only when the input is blank (null, empty or
            // whitespace); otherwise it inserts a plain '0'.
            mButtonZero.setOnLongClickListener(v -> {
                Log.d("KeypadController", "button long pressed --> 0");
                String no = mKeypadInputText.getText().toString();
                isZeroToPlus = StringUtils.isBlank(no);
                handleNumberKey(v);
                return true;
            });
        }

        mButtonStar = mParentView.findViewById(R.id.keypad_star);
        // The opposite rule to zero: a long press on star yields ',' only when some input already
        // exists, otherwise '*'.
        mButtonStar.setOnLongClickListener(v -> {
            Log.d("KeypadController", "button long pressed --> *");
            String no = mKeypadInputText.getText().toString();
            isStarToDot = StringUtils.isNotBlank(no);
            handleNumberKey(v);
            return true;
        });

        // Only acts if the panel is VISIBLE; then it empties the input and sets the off icon, so
        // the controller starts in the hidden state.
        hideKeypadWithoutAnimation();
        // Sets the voice button label before any keypad is shown.
        onVideoPermissionChanged();

        // Suggestion views are looked up only in this mode; scheduleFilterSuggestions checks the
        // same flag, so the views are not touched otherwise.
        if (mHasPlusKeyPad) {
            suggestions = mParentView.findViewById(R.id.keypad_suggestions);
            suggestions.setLayoutManager(new LinearLayoutManager(mAct));
            suggestions.setVisibility(View.GONE);
            topKeypadSpinner = mParentView.findViewById(R.id.keypad_toptop_row);
            topKeypadSpinner.setVisibility(View.GONE);

            // The clicked row's tag must be a HistoryItem; its cleaned number replaces the whole
            // input, the cursor moves to the end, and the list is hidden.
            suggestionAdapter = new SuggestionAdapter(filteredHistory, v -> {
                HistoryItem vm = (HistoryItem) v.getTag();
                String no = PhoneNoUtil.cleanPhoneNo(vm.getNumber());
                mKeypadInputText.setText(no);
                mKeypadInputText.setSelection(no.length());
                suggestions.setVisibility(View.GONE);
                topKeypadSpinner.setVisibility(View.GONE);
            });
            suggestions.setAdapter(suggestionAdapter);

            // Added after the font-size watcher, so each change first re-fits the font and then
            // schedules a query.
            mKeypadInputText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Throwable is caught so a failed query setup is logged rather than thrown
                    // back into the text-change dispatch.
                    try {
                        scheduleFilterSuggestions(s.toString());
                    } catch (Throwable e) {
                        Log.e("SAM", "ERROR:" + e.getLocalizedMessage(), e);
                    }
                }
            });
        }
    }

    /**
     * Sizes the list at 48dp per row, capped at 160dp: 2 items give 96dp, 5 items give 240dp,
     * capped to 160dp; at a density of 2 that is 320 px.
     */
    private void adjustSuggestionHeight() {
        int itemCount = filteredHistory.size();
        int itemHeightDp = 48;
        int totalHeightDp = itemCount * itemHeightDp;

        int maxHeightDp = 160;
        int finalHeightDp = Math.min(totalHeightDp, maxHeightDp);
        int heightPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, finalHeightDp, mAct.getResources().getDisplayMetrics()
        );
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, heightPx
        );

        suggestions.setLayoutParams(params);
    }

    /**
     * Starts a new query on each call; replacing suggestionRunnable is what makes results from
     * earlier, slower queries be dropped.
     */
    private void scheduleFilterSuggestions(String q) {
        if (!mHasPlusKeyPad) return;

        if (suggestions == null) return;

        if (suggestionRunnable != null) {
            mHandler.removeCallbacks(suggestionRunnable);
        }
        suggestionRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so the database and address-book lookups stay off the
                // UI thread.
                List<HistoryItem> results = querySuggestions(q);
                final Runnable self = this;
                mHandler.post(() -> {
                    // The identity check drops stale results: if "1" and then "12" are typed and
                    // the "1" query finishes last, its results are ignored; release() nulling the
                    // field drops them too.
                    if (suggestionRunnable == self) updateSuggestionsUI(results);
                });
            }
        };
        // Each query runs on a new thread rather than through mHandler.
        new Thread(suggestionRunnable).start();
    }

    /**
     * Returns an empty list when the activity is gone or the query is empty, which makes
     * updateSuggestionsUI hide the list. Otherwise matching dialled numbers come first, then
     * contact entries, with no removal of duplicates.
     */
    private List<HistoryItem> querySuggestions(String q) {
        List<HistoryItem> items = new ArrayList<>();
        final Activity act = mAct;
        if (act == null) {
            return items;
        }

        if (q.length() == 0) {
            return items;
        }

        // from external call messages
        List<Integer> msgIds = new ArrayList<>();
        // The message-type ids searched for matching dialled numbers; each lookup in this method
        // is also passed 10.
        msgIds.add(221);
        msgIds.add(222);
        msgIds.add(223);
        msgIds.add(225);
        List<String> dials = UCDBMessage.findExternalCallMsgList2(act, msgIds, q, 10);
        for (String dial : dials) {
            // A plain dialled number has no name, so it is both the row title and the number.
            items.add(new HistoryItem(dial, dial));
        }

        // from contacts
        List<SimpleContactInfo> contacts = new ArrayList<>();
        // Results from the three contact sources are concatenated in this order, so the same
        // person can appear more than once.
        contacts.addAll(UCDBContact.getContactListByPhoneNumber(act, q, 10));
        contacts.addAll(UCDBExternalContact.getContactListByPhoneNumber(act, q, 10));
        contacts.addAll(MobileAddressBookUtil.getContactListByPhoneNumber(act, q, 10));
        for (SimpleContactInfo contact : contacts) {
            String name = contact.getName();
            List<String> extensions = contact.getInternalExtensions();
            // One row per internal extension: a contact named "Ann" with extension "201" gives
            // title "Ann 201" and number "201".
            for (String ext : extensions) {
                String title = name + " " + ext;
                items.add(new HistoryItem(title, ext));
            }
            List<String> exNos = contact.getExternalNumbers();
            // External numbers follow the same pattern, one row per number.
            for (String exNo : exNos) {
                String title = name + " " + exNo;
                items.add(new HistoryItem(title, exNo));
            }
        }

        return items;
    }

    /**
     * Must run on the main thread because it mutates the list the adapter reads. An empty result
     * hides the list and the top row; otherwise both are shown and resized.
     */
    private void updateSuggestionsUI(List<HistoryItem> items) {
        filteredHistory.clear();
        filteredHistory.addAll(items);

        if (items.isEmpty()) {
            suggestions.setVisibility(View.GONE);
            topKeypadSpinner.setVisibility(View.GONE);
        } else {
            suggestionAdapter.notifyDataSetChanged();
            suggestions.setVisibility(View.VISIBLE);
            topKeypadSpinner.setVisibility(View.VISIBLE);
            adjustSuggestionHeight();
        }
    }

    public static String getDialPrefix() {
        return myPrefix;
    }

    /**
     * An ImageView gets the resource as its image, any other view as its background. The listener
     * receives whatever the panel's visibility is at the moment of the call.
     */
    private void setSwitchBtn(int resId) {
        if (mSwitchBtn != null) {
            if (mSwitchBtn instanceof ImageView)
                ((ImageView) mSwitchBtn).setImageResource(resId);
            else
                mSwitchBtn.setBackgroundResource(resId);
        }

        if (mListener != null)
            mListener.switchView((mPhoneKeypadArea.getVisibility() == View.VISIBLE));
    }

    /**
     * Does nothing unless the panel is VISIBLE. Clearing the text fires the watchers, so the font
     * is re-fitted and an empty query hides any suggestions.
     */
    public void hideKeypadWithoutAnimation() {
        if (mPhoneKeypadArea != null) {
            if (mPhoneKeypadArea.getVisibility() == View.VISIBLE) {
                mPhoneKeypadArea.setVisibility(View.GONE);
                mKeypadInputText.setText("");
                setSwitchBtn(mOffRes);
            }
        }
    }

    /**
     * Records inputId even when the panel is already showing. A hidden panel is made visible,
     * animated, filled, and then the icon and call buttons are updated; a visible one just
     * receives the characters.
     */
    public void showKeypad(String mPhNumStr, String inputId) {
        mLinkId = inputId;
        if (mPhoneKeypadArea != null) {
            if (mPhoneKeypadArea.getVisibility() == View.GONE) {
                mPhoneKeypadArea.setVisibility(View.VISIBLE);

                if (mAnimationOff != null)
                    mPhoneKeypadArea.startAnimation(mAnimationOn);

                int index = 0;
                // Each character is inserted separately at the current selection start, firing the
                // text watchers once per character; a null string inserts nothing.
                while (mPhNumStr != null && index < mPhNumStr.length()) {
                    int cursorIndex = mKeypadInputText.getSelectionStart();
                    mKeypadInputText.getText().insert(cursorIndex, String.valueOf(mPhNumStr.charAt(index++)));
                }

                setSwitchBtn(mOnRes);
                handleBtnShowKeypad();
            } else {
                int index = 0;
                while (mPhNumStr != null && index < mPhNumStr.length()) {
                    int cursorIndex = mKeypadInputText.getSelectionStart();
                    mKeypadInputText.getText().insert(cursorIndex, String.valueOf(mPhNumStr.charAt(index++)));
                }
            }
        }
    }

    /**
     * With an off animation the panel stays VISIBLE until onAnimationEnd, and a second call during
     * the slide-out is ignored. Without one the panel is hidden at once. The buttons and tone are
     * reset in every case.
     */
    public void hideKeypad(String fn) {
        if (mAnimationOff != null) {
            if (mAnimationOff.hasStarted() && !mAnimationOff.hasEnded()) {
                Log.i(getClass().getSimpleName(), "[" + fn + "] hideKeypad with animation but ignore,"
                        + " since animation off is on already ");
            } else if (mPhoneKeypadArea.getVisibility() == View.VISIBLE) {
                // Only the icon changes here; the panel itself is hidden when the animation ends.
                mPhoneKeypadArea.startAnimation(mAnimationOff);
                setSwitchBtn(mOffRes);
            }
        } else {
            Log.i(getClass().getSimpleName(), "[" + fn + "] hideKeypad without animation");
            hideKeypadWithoutAnimation();
        }

        // Runs even when the hide was ignored or the panel was already hidden.
        handleBtnHideKeypad();
        releaseTone();
    }

    /**
     * Hidden state: only the outbound button is shown.
     */
    private void handleBtnHideKeypad() {
        if (mBtnOutbound != null) {
            mBtnOutbound.setVisibility(View.VISIBLE);
        }
        if (mBtnVoiceCall != null) {
            mBtnVoiceCall.setVisibility(View.GONE);
        }
        if (mBtnVideoCall != null) {
            mBtnVideoCall.setVisibility(View.GONE);
        }
    }

    /**
     * Shown state: outbound is hidden and voice call shown; the video button is made visible only
     * when a video-call license is present, otherwise it is left as it was.
     */
    private void handleBtnShowKeypad() {
        if (mBtnOutbound != null) {
            mBtnOutbound.setVisibility(View.GONE);
        }
        if (mBtnVoiceCall != null) {
            mBtnVoiceCall.setVisibility(View.VISIBLE);
        }
        if (PreferencesUtil.hasVideoCallLicense(mAct) && mBtnVideoCall != null) {
            mBtnVideoCall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the voice button label from the license state, and only while the voice button is
     * visible (keypad shown) shows or hides the video button to match.
     */
    public void onVideoPermissionChanged() {
        if (mBtnVideoCall != null) {
            if (PreferencesUtil.hasVideoCallLicense(mAct))
                mBtnVoiceCall.setText(R.string.call_btn_dial);
            else
                mBtnVoiceCall.setText(R.string.call_btn_make_call_w_space);

            if (mBtnVoiceCall.getVisibility() == View.VISIBLE) {
                if (PreferencesUtil.hasVideoCallLicense(mAct))
                    mBtnVideoCall.setVisibility(View.VISIBLE);
                else
                    mBtnVideoCall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty string inserts nothing and clears the link id.
     */
    public void showKeypad() {
        showKeypad("", null);
    }

    /**
     * Only GONE counts as hidden, so a VISIBLE or INVISIBLE panel is hidden on toggle.
     */
    public void switchKeypad() {
        if (mPhoneKeypadArea != null) {
            boolean show = (mPhoneKeypadArea.getVisibility() == View.GONE);
            if (show)
                showKeypad();
            else
                hideKeypad("switchKeypad");
        }
    }

    /**
     * Lazily creates the DTMF generator on first key press; returns null once release() has run.
     */
    private ToneGenerator getTone() {
        if (mIsTerminated)
            return null;

        if (mTone == null)
            mTone = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_PERIOD);

        return mTone;
    }

    public boolean isShow() {
        return (mPhoneKeypadArea.getVisibility() == View.VISIBLE);
    }

    public String getInputAll() {
        return mKeypadInputText.getText().toString();
    }

    public String getLinkId() {
        return mLinkId;
    }

    /**
     * Stops the current tone but keeps the generator for later keys.
     */
    public void stopTone() {
        if (mTone != null) {
            Log.i("KeypadController", "STOP tone NOW");
            mTone.stopTone();
        }
    }

    /**
     * Synchronized on the controller, the same monitor the tone thread in handleNumberKey holds,
     * so a tone cannot start on a generator while it is being released.
     */
    public synchronized void releaseTone() {
        if (mTone != null) {
            Log.i("KeypadController", "release tone NOW");
            mTone.stopTone();
            mTone.release();
            mTone = null;
        }
    }

    /**
     * Maps the key's view id to a character and a DTMF tone offset, inserts the character at the
     * cursor, plays the tone on a background thread, and returns the character. Any unrecognised
     * id inserts '1' with tone 1.
     */
    public char handleNumberKey(View v) {
        // unknown keys fall back to '1'
        int val = 1;
        int ch = '1';
        int id = v.getId();
        if (id == R.id.keypad_one) {
            val = 1;
            ch = '1';
        } else if (id == R.id.keypad_two) {
            val = 2;
            ch = '2';
        } else if (id == R.id.keypad_three) {
            val = 3;
            ch = '3';
        } else if (id == R.id.keypad_four) {
            val = 4;
            ch = '4';
        } else if (id == R.id.keypad_five) {
            val = 5;
            ch = '5';
        } else if (id == R.id.keypad_six) {
            val = 6;
            ch = '6';
        } else if (id == R.id.keypad_seven) {
            val = 7;
            ch = '7';
        } else if (id == R.id.keypad_eight) {
            val = 8;
            ch = '8';
        } else if (id == R.id.keypad_nine) {
            val = 9;
            ch = '9';
        } else if (id == R.id.keypad_star) {
            // Offsets 10 and 11 added to TONE_DTMF_0 give the star and pound DTMF tones.
            val = 10;
            // The long-press flag is consumed here, so a following short press on star inserts '*'
            // again.
            ch = isStarToDot ? ',' : '*';
            isStarToDot = false;
        } else if (id == R.id.keypad_zero) {
            val = 0;
            // Likewise, '+' is produced once and later presses insert '0'.
            ch = isZeroToPlus ? '+' : '0';
            isZeroToPlus = false;
        } else if (id == R.id.keypad_pound) {
            val = 11;
            ch = '#';
        }

        int cursorIndex = mKeypadInputText.getSelectionStart();
        // Inserted at the selection start, so digits can be added in the middle of an existing
        // number.
        mKeypadInputText.getText().insert(cursorIndex, String.valueOf((char) ch));

        int finalVal = val;
        new Thread(() -> {
            // Inside the lambda, this is the controller, so tone creation and playback share the
            // monitor used by releaseTone.
            synchronized (this) {
                ToneGenerator tone = getTone();
                if (tone != null) {
                    tone.startTone(ToneGenerator.TONE_DTMF_0 + finalVal, TONE_PERIOD);
                }
            }
        }).start();
        return (char) ch;
    }

    /**
     * Fits the input's font to its width: starting from the current size it grows 1 px at a time
     * up to 40sp, then shrinks 1 px at a time down to 15sp, measuring with a copy of the text
     * paint so the view is not altered mid-search.
     */
    private void calculateFontSize() {
        final Paint p = new Paint();
        p.set(mKeypadInputText.getPaint());

        final int availableWidth = mKeypadInputText.getWidth() - mKeypadInputText.getPaddingLeft() - mKeypadInputText.getPaddingRight();
        // Before layout the width is 0, so the default 40sp is applied instead of fitting.
        if (availableWidth <= 0) {
            mKeypadInputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            return;
        }

        float textFontSizePixels = mKeypadInputText.getTextSize();
        p.setTextSize(textFontSizePixels);

        // With a scaledDensity of 2 this range is 80 px to 30 px.
        float textPixelsMax = spToPixels(mAct, 40);
        float textPixelsMin = spToPixels(mAct, 15);
        int keyPadLengthLimit = mAct.getResources().getInteger(R.integer.keypad_length_limit);
        String s = mKeypadInputText.getText().toString();
        // Only the first keypad_length_limit characters are measured, so longer input stops
        // shrinking the font further and simply overflows.
        if (s.length() > keyPadLengthLimit) {
            s = s.substring(0, keyPadLengthLimit);
        }
        float textWidth = p.measureText(s);

        // increase text size until textWidth >= availableWidth or textPixelsMax is reached
        float newFontSizePixels = textFontSizePixels;
        // With a 400 px width and text measuring 300 px at 60 px, the size rises step by step
        // until the text reaches 400 px or the size hits the maximum.
        while (newFontSizePixels <= textPixelsMax && textWidth < availableWidth) {
            newFontSizePixels++;
            // Clamped before measuring, so the reported size never exceeds the maximum.
            if (newFontSizePixels >= textPixelsMax) {
                newFontSizePixels = textPixelsMax;
                break;
            }
            p.setTextSize(newFontSizePixels);
            textWidth = p.measureText(s);
        }

        // decrease text size until textWidth <= availableWidth or textPixelsMin is reached
        while (newFontSizePixels > textPixelsMin && textWidth > availableWidth) {
            newFontSizePixels--;
            // The same clamp at the bottom: the size never goes below 15sp even if the text still
            // overflows.
            if (newFontSizePixels <= textPixelsMin) {
                newFontSizePixels = textPixelsMin;
                break;
            }
            p.setTextSize(newFontSizePixels);
            textWidth = p.measureText(s);
        }

        // convert from pixels to sp
        float newFontSizeSp = pixelsToSp(mAct, newFontSizePixels);
        mKeypadInputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, newFontSizeSp);
    }

    /**
     * With a scaledDensity of 3, 45 px becomes 15sp; spToPixels is the inverse.
     */
    public float pixelsToSp(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public float spToPixels(final Context context, final float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Removes the character before the cursor; at position 0 nothing is deleted.
     */
    public void handleBackspaceKey(View v) {
        int cursorIndex = mKeypadInputText.getSelectionStart();
        if (cursorIndex - 1 >= 0) {
            mKeypadInputText.getText().delete(cursorIndex - 1, cursorIndex);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    /**
     * Finishes the animated hide started by hideKeypad.
     */
    public void onAnimationEnd(Animation animation) {
        hideKeypadWithoutAnimation();
    }

    /**
     * After this, getTone returns null, any pending suggestion result fails the identity check,
     * and views, animations and the activity are no longer referenced.
     */
    public void release() {
        mIsTerminated = true;
        suggestionRunnable = null;

        releaseTone();

        if (mPhoneKeypadArea != null) {
            mPhoneKeypadArea.clearAnimation();
            mPhoneKeypadArea = null;
        }
        mPhoneKeypad = null;

        mSwitchBtn = null;
        mKeypadInputText = null;

        mAct = null;
        mParentView = null;
        mAnimationOn = null;
        mAnimationOff = null;
        mTone = null;
    }

    /**
     * Same set-up as the other constructor, but the views are looked up in the whole activity and
     * the video button comes before the voice button. It also disables the soft keyboard, adds a
     * backspace long press, and touch-to-hide on the panel only when enableTouchHide is true.
     */
    public KeypadController(Activity act, View switchBtn, TextView btnOutbound, TextView btnVideoCall, TextView btnVoiceCall, int onRes, int offRes, Animation animationOn, Animation animationOff, ISwitchListener listener, boolean hasPlusKeyPad, boolean enableTouchHide) {
        mAct = act;
        mOnRes = onRes;
        mOffRes = offRes;
        mSwitchBtn = switchBtn;
        mBtnOutbound = btnOutbound;
        mBtnVoiceCall = btnVoiceCall;
        mBtnVideoCall = btnVideoCall;
        mAnimationOn = animationOn;
        mAnimationOff = animationOff;
        mListener = listener;
        mIsTerminated = false;
        mHasPlusKeyPad = hasPlusKeyPad;
        if (mAnimationOff != null) mAnimationOff.setAnimationListener(this);

        mPhoneKeypadArea = mAct.findViewById(R.id.phonekeypadareapanel);
        mKeypadInputText = mAct.findViewById(R.id.keypad_input);
        mKeypadInputText.setTextIsSelectable(true);
        mKeypadInputText.setCursorVisible(true);
        // No soft keyboard or text suggestions, so text is entered only through the keypad buttons
        // or programmatically.
        mKeypadInputText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mKeypadInputText.setShowSoftInputOnFocus(false);

        mBackImage = mAct.findViewById(R.id.keypad_backspace);

        // long press on backspace clears the whole input
        mBackImage.setOnLongClickListener(view -> {
            mKeypadInputText.setText("");
            return true;
        });

        if (enableTouchHide) {
            mPhoneKeypadArea.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == 0) {
                        hideKeypad(this + " onTouch " + v + " " + event);
                        v.performClick();
                    }
                    return true;
                }
            });
        }

        mPhoneKeypad = mAct.findViewById(R.id.phonekeypadarea);
        if (mPhoneKeypad != null) {
            // In this variant a touch-down on the keypad itself hides the panel, even when
            // enableTouchHide is false.
            mPhoneKeypad.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == 0) {
                        hideKeypad(this + " onTouch " + v + " " + event);
                        v.performClick();
                    }
                    return true;
                }
            });
        }

        mKeypadInputText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateFontSize();
            }
        });

        // Zero and star long presses follow the same blank-input rules as in the other
        // constructor.
        mButtonZero = mAct.findViewById(R.id.keypad_zero);
        if (mHasPlusKeyPad) {
            mButtonZero.setOnLongClickListener(v -> {
                Log.d("KeypadController", "button long pressed --> 0");
                String no = mKeypadInputText.getText().toString();
                isZeroToPlus = StringUtils.isBlank(no);
                handleNumberKey(v);
                return true;
            });
        }

        mButtonStar = mAct.findViewById(R.id.keypad_star);
        mButtonStar.setOnLongClickListener(v -> {
            Log.d("KeypadController", "button long pressed --> *");
            String no = mKeypadInputText.getText().toString();
            isStarToDot = StringUtils.isNotBlank(no);
            handleNumberKey(v);
            return true;
        });

        // Runs after the listeners are set, so clearing the text here already goes through the
        // font-size watcher.
        hideKeypadWithoutAnimation();
        onVideoPermissionChanged();

        if (mHasPlusKeyPad) {
            suggestions = mAct.findViewById(R.id.keypad_suggestions);
            suggestions.setLayoutManager(new LinearLayoutManager(mAct));
            suggestions.setVisibility(View.GONE);
            topKeypadSpinner = mAct.findViewById(R.id.keypad_toptop_row);
            topKeypadSpinner.setVisibility(View.GONE);

            suggestionAdapter = new SuggestionAdapter(filteredHistory, v -> {
                HistoryItem vm = (HistoryItem) v.getTag();
                String no = PhoneNoUtil.cleanPhoneNo(vm.getNumber());
                mKeypadInputText.setText(no);
                mKeypadInputText.setSelection(no.length());
                suggestions.setVisibility(View.GONE);
                topKeypadSpinner.setVisibility(View.GONE);
            });
            suggestions.setAdapter(suggestionAdapter);

            // Mirrors the other constructor: each text change starts a suggestion query after the
            // font is re-fitted.
            mKeypadInputText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        scheduleFilterSuggestions(s.toString());
                    } catch (Throwable e) {
                        Log.e("SAM", "ERROR:" + e.getLocalizedMessage(), e);
                    }
                }
            });
        }
    }
}

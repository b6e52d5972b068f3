package com.torbeto.mobile.ezuc.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.ConnectionAgent;
import com.torbeto.mobile.ezuc.agent.NetworkService;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.chat.emoticon.EmoticonUtils;
import com.torbeto.mobile.ezuc.contacthistory.ConnectionRetryActivity;
import com.torbeto.mobile.ezuc.event.EventBusMessage;
import com.torbeto.mobile.ezuc.listener.IDialUpdateListener;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.phone.KeypadActivity;
import com.torbeto.mobile.view.DialogUtil;
import com.torbeto.mobile.view.ToastUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class StatusBarController implements View.OnClickListener, IDialUpdateListener {
	private Context mCtx;
	private final TextView mTxtImportStateBar;
	/**
	 * These four fields remember what setPhoneMessage last rendered into mPhoneMain. Each call
	 * compares against them, so the text (and its icon spans) is only rebuilt when something
	 * visible changed.
	 */
	private boolean isSpanCurrent = false;
	private boolean isMuteCurrent = false;
	private boolean isSpeakerCurrent = false;
	private String contentCurrent = "";
	private View mStatusBarLayout, mMoreStateBar, mImportStateBar, mPhoneStateBar;
	private TextView mPhoneSub, mPhoneMain, mTxtMoreStateBar;
	private final View mPhonePanel, mMuteBtn, mSpeakerBtn, mHangupBtn, mKeypadBtn, mToPhonePanelBtn;
	/**
	 * Whether the expanded call panel is wanted. Tapping the call bar flips it, and
	 * updateVisibility sets it; hiding the bar in checkStatus leaves it unchanged, so the next
	 * showPhoneStateBar restores the previous expansion.
	 */
	private boolean mShowCallPane;
	private Activity mAct;
	/**
	 * Meetme hangup confirmation dialog. Any open one is dismissed before a new one is created, so
	 * at most one is held here.
	 */
	private Dialog mPhoneDialog;
	private static final int REQUEST_CONNECT_RETRY = 10001;
	
	/**
	 * Finds the call-bar texts and panel buttons by id inside the given views and routes all their
	 * clicks to onClick. The application context is kept for strings and preferences, while the
	 * activity is kept for starting screens and showing dialogs.
	 */
	public StatusBarController(Activity act, View statusBarLayout, View moreStateBar, TextView txtMoreStateBar,
			View importStateBar, TextView txtImportStateBar, View phoneStateBar, View phonePanel) {
		mStatusBarLayout = statusBarLayout;
		
		mMoreStateBar = moreStateBar;
		mImportStateBar = importStateBar;
		mTxtMoreStateBar = txtMoreStateBar;
		mTxtImportStateBar = txtImportStateBar;
		
		mPhoneStateBar = phoneStateBar;
		mPhoneSub = (TextView) mPhoneStateBar.findViewById(R.id.phoneStateBarSub);
		mPhoneMain = (TextView) mPhoneStateBar.findViewById(R.id.phoneStateBarMain);
		mPhoneMain.setSelected(true);
		mPhoneStateBar.setOnClickListener(this);
		
		mPhonePanel = phonePanel;
		mMuteBtn = mPhonePanel.findViewById(R.id.mute);
		mSpeakerBtn = mPhonePanel.findViewById(R.id.speaker);
		mHangupBtn = mPhonePanel.findViewById(R.id.hangup);
		mKeypadBtn = mPhonePanel.findViewById(R.id.keypad);
		mToPhonePanelBtn = mPhonePanel.findViewById(R.id.to_phone_panel);
		mMuteBtn.setOnClickListener(this);
		mSpeakerBtn.setOnClickListener(this);
		mHangupBtn.setOnClickListener(this);
		mKeypadBtn.setOnClickListener(this);
		mToPhonePanelBtn.setOnClickListener(this);
		
		mShowCallPane = false;
		
		mAct = act;
		mCtx = act.getApplicationContext();
		
		// Tapping the connection-problem bar opens the retry screen for a result, using
		// REQUEST_CONNECT_RETRY as the request code.
		mMoreStateBar.setOnClickListener(view -> {
			Intent intent = new Intent(mAct, ConnectionRetryActivity.class);
			mAct.startActivityForResult(intent, REQUEST_CONNECT_RETRY);
		});
	}
	
	/**
	 * Does nothing while the call is idle. Otherwise the hangup button shows an enabled hangup
	 * icon for in-call, incoming or outgoing states, a selected unhold icon for HOLD, and a
	 * disabled hangup icon for any other state.
	 */
	public void updateView() {
		ImageView hangup = (ImageView) mHangupBtn;
		if(!PhoneAgent.isStaticCallIdle()) {
			CallLine curCallLine = getPhoneAgent().getCurrentCallLine();
			if(curCallLine.getState() == CallState.INCALL || curCallLine.getState() == CallState.INCOMING_CALL
					|| curCallLine.getState() == CallState.OUTGOING_CALL) {
				hangup.setImageResource(R.drawable.btn_phone_extend_hangup);
				mHangupBtn.setEnabled(true);
				mHangupBtn.setSelected(false);
			} else if(curCallLine.getState() == CallState.HOLD) {
				hangup.setImageResource(R.drawable.btn_phone_extend_unhold);
				mHangupBtn.setEnabled(true);
				mHangupBtn.setSelected(true);
			} else {
				hangup.setImageResource(R.drawable.btn_phone_extend_hangup);
				mHangupBtn.setEnabled(false);
			}
			
			// This local shadows the field of the same name; the field is only updated inside
			// setPhoneMessage, which compares against it.
			boolean isSpeakerCurrent = getPhoneAgent().getSpeakerMode();
			
			mMuteBtn.setSelected(curCallLine.isMute());
			mSpeakerBtn.setSelected(isSpeakerCurrent);
			
			setPhoneMessage(curCallLine, isSpeakerCurrent);
		}
	}
	
	public void onResume() {
		// Registering here and clearing in onPause means dial callbacks only reach this bar while
		// its activity is in the foreground.
		PhoneAgent.setIDialUpdateListener(this);
		updateView();
	}
	
	public void onPause() {
		PhoneAgent.setIDialUpdateListener(null);
	}

	/**
	 * Builds the call bar text by prefixing "[mute_s] " and/or "[speaker_s] " tokens, which
	 * EmoticonUtils later turns into icons, to a call description. For example, a muted,
	 * non-speaker outgoing voice call gives "[mute_s] " followed by phone_bar_outgoing formatted
	 * with the display name.
	 */
	private void setPhoneMessage(CallLine curCallLine, boolean isSpeakerCurrent) {
		StringBuilder speakerMsg = new StringBuilder();
		boolean isSpan = false;
		if(curCallLine.isMute()) {
			isSpan = true;
			speakerMsg.append("[mute_s] ");
		}
		if(isSpeakerCurrent) {
			isSpan = true;
			speakerMsg.append("[speaker_s] ");
		}
		// The default text stays when lineInfo is null, or when a meetme jid is neither a
		// conference jid nor a chat jid.
		String str = mCtx.getString(R.string.call_in_call_now);
		PhoneLineInfo lineInfo = curCallLine.getLineInfo();
		if(lineInfo != null) {
			if(lineInfo.isMeetme()) {
				ChatRoomInfo room = ChatRoomManager.getChatRoom(mCtx, lineInfo.getJid());
				if(JidUtil.isConfJid(lineInfo.getJid())) {
					LiteConferenceRoom meetme = MeetmeManager.getMeetme(mCtx, lineInfo.getJid());
					str = mCtx.getString(R.string.phone_bar_meeting_conf, ChatRoomUtil.getConfRoomTitleSimple(mCtx, room, meetme));
				} else if(JidUtil.isChatJid(lineInfo.getJid())){
					str = mCtx.getString(R.string.phone_bar_meeting_chatroom, ChatRoomUtil.getChatRoomTitleSimple(mCtx, room));
				}
			} else {
				String name = lineInfo.getMainDispName(mCtx);
				// Video and voice calls use separate string sets. For both, any state other than
				// incoming or outgoing counts as talking.
				if(lineInfo.isVideoReady()) {
					if(curCallLine.getState() == CallState.INCOMING_CALL)
						str = mCtx.getString(R.string.videocall_bar_incoming, name);
					else if(curCallLine.getState() == CallState.OUTGOING_CALL)
						str = mCtx.getString(R.string.videocall_bar_outgoing, name);
					else
						str = mCtx.getString(R.string.videocall_bar_talking, name);
				} else {
					if(curCallLine.getState() == CallState.INCOMING_CALL)
						str = mCtx.getString(R.string.phone_bar_incoming, name);
					else if(curCallLine.getState() == CallState.OUTGOING_CALL)
						str = mCtx.getString(R.string.phone_bar_outgoing, name);
					else
						str = mCtx.getString(R.string.phone_bar_talking, name);
				}
			}
		}
		speakerMsg.append(str);
		// Any difference in mute, speaker, span use or full text marks the bar as changed.
		// Identical repeated callbacks then skip the costly span rebuild.
		boolean isChange = false;
		if(isMuteCurrent != curCallLine.isMute())
			isChange = true;
		else if(this.isSpeakerCurrent != isSpeakerCurrent)
			isChange = true;
		else if(isSpanCurrent != isSpan)
			isChange = true;
		else if(!contentCurrent.equals(speakerMsg.toString())) {
			isChange = true;
		}
		// The cache is updated even when nothing changed, so the next call always compares against
		// what the TextView now shows.
		isSpanCurrent = isSpan;
		isMuteCurrent = curCallLine.isMute();
		this.isSpeakerCurrent = isSpeakerCurrent;
		contentCurrent = speakerMsg.toString();
		if(isChange) {
			if(isSpan) {
				// Icons are sized to the text line height so the mute and speaker glyphs sit
				// inline with the call description.
				final int iconHeight = mPhoneMain.getLineHeight();
				SpannableString sstext = EmoticonUtils.getEmotionsString(mCtx, iconHeight, speakerMsg.toString(), true, true);
				mPhoneMain.setText(sstext);
			} else {
				mPhoneMain.setText(speakerMsg.toString());
			}
		}
	}
	
    /**
     * Clears click handling and most references; mPhonePanel and its buttons are final and stay.
     * checkStatus, the update callbacks and getPhoneAgent all dereference the cleared fields, so
     * none should run after this.
     */
    public void release() {
    	mPhoneStateBar.setOnClickListener(null);
    	mAct = null;
    	mCtx = null;
    	mStatusBarLayout = null;
    	mMoreStateBar = null;
    	mTxtMoreStateBar = null;
    	mPhoneStateBar = null;
	}
    
    /**
     * Clears any drawable on the main text first. When idle, the panel is hidden with the open
     * arrow whatever b says. Otherwise the buttons are refreshed and the panel is shown with the
     * close arrow or hidden with the open arrow. mShowCallPane itself is not touched here.
     */
    private void showPhonePanel(boolean b) {
    	mPhoneMain.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    	if(PhoneAgent.isStaticCallIdle()) {
			mPhonePanel.setVisibility(View.GONE);
			mPhoneSub.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
		} else {
			updateView();
			
			if(b) {
				mPhonePanel.setVisibility(View.VISIBLE);
				mPhoneSub.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close, 0);
	    	} else {
	    		mPhonePanel.setVisibility(View.GONE);
				mPhoneSub.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
	    	}
		}
    }
    
	/**
	 * Every pass starts by hiding all bars, so only the branch reached below decides what is
	 * visible. The early returns mean the phone and sync bars are only considered once the network
	 * is up and the web side is connected and logged in.
	 */
	public void checkStatus() {
		mStatusBarLayout.setVisibility(View.GONE);
		mMoreStateBar.setVisibility(View.GONE);
		mPhoneStateBar.setVisibility(View.GONE);
		mTxtImportStateBar.setVisibility(View.GONE);
		mImportStateBar.setVisibility(View.GONE);
		
		hidePhoneStateBar();
		
		if(!NetworkService.isStaticOnline()) {
			handleNoNetwork();
			return;
		}
		// The retry counters decide whether a failure is shown. At zero, only the 2011 event is
		// posted and no bar appears; after a retry, 2012 is posted and the problem bar is shown.
		int connectionTry = getConnectionAgent().ucrmTryCount;
		int phoneTry = getConnectionAgent().phoneTryCount;
		
		boolean isnotconnected = !WebAgent.isStaticConnected() || !WebAgent.isLogin;
		// Registration values 0 and 1 both count as not connected; any other value is treated as
		// connected.
		boolean isPhoneNotConnected = PhoneAgent.isRegistered == 0 || PhoneAgent.isRegistered == 1;
		if(isnotconnected) {
			if(connectionTry != 0) {
				EventBus.getDefault().post(new EventBusMessage(2012));
				handleUcrmNotConnected();
			} else {
				EventBus.getDefault().post(new EventBusMessage(2011));
			}
			return;
		} else {
			//登入Web成功，才準備Phone
			if(PreferencesUtil.hasPhoneCallLicense(mCtx)) {
				if(isPhoneNotConnected) {//Phone未連線中
					if(phoneTry != 0) {
						EventBus.getDefault().post(new EventBusMessage(2012));
						handlePhoneServiceNotConnected();
					} else {
						EventBus.getDefault().post(new EventBusMessage(2011));
					}
				} 
				else {/*Phone已連線*/
					EventBus.getDefault().post(new EventBusMessage(2012));
					// The call bar appears only when the phone side is connected and the current
					// line is not IDLE.
					if(getPhoneAgent().getCurrentCallLine().getState() != CallState.IDLE)
						showPhoneStateBar();
				}
			}
		}
		
		// The sync bar is decided after the phone checks and regardless of the phone license.
		if(WebAgent.isSyncData) {
			handleSyncStateBar();
		}
	}
	
	//No Network
	private void handleNoNetwork() {
		mStatusBarLayout.setVisibility(View.VISIBLE);
		mMoreStateBar.setVisibility(View.VISIBLE);
		mMoreStateBar.setBackgroundColor(ContextCompat.getColor(mCtx, R.color.status_bar_ucrm_not_connected));
		mTxtMoreStateBar.setTextColor(ContextCompat.getColor(mCtx, R.color.WhiteSmoke));
		mTxtMoreStateBar.setText(R.string.network_notice_unavailable_s);
	}
	
	//Web 連線失敗
	private void handleUcrmNotConnected() {
		mStatusBarLayout.setVisibility(View.VISIBLE);
		mMoreStateBar.setVisibility(View.VISIBLE);
		mMoreStateBar.setBackgroundColor(ContextCompat.getColor(mCtx, R.color.status_bar_ucrm_not_connected));
		mTxtMoreStateBar.setTextColor(ContextCompat.getColor(mCtx, R.color.WhiteSmoke));
		mTxtMoreStateBar.setText(R.string.network_notice_ucrm_disconnected);
	}
	
	//PBX(Phone Service)判斷連線失敗
	private void handlePhoneServiceNotConnected() {
		mStatusBarLayout.setVisibility(View.VISIBLE);
		mMoreStateBar.setVisibility(View.VISIBLE);
		mMoreStateBar.setBackgroundColor(ContextCompat.getColor(mCtx, R.color.status_bar_phone_not_connected));
		mTxtMoreStateBar.setTextColor(ContextCompat.getColor(mCtx, R.color.Gray));
		mTxtMoreStateBar.setText(R.string.network_notice_phone_disconnected);
	}
	
	private void showPhoneStateBar() {
		mStatusBarLayout.setVisibility(View.VISIBLE);
		mPhoneStateBar.setVisibility(View.VISIBLE);
		showPhonePanel(mShowCallPane);
	}
	
	private void hidePhoneStateBar() {
		mPhoneStateBar.setVisibility(View.GONE);
		showPhonePanel(false);
	}

	//登入後，同步資料的0~99%
	private void handleSyncStateBar() {
		mStatusBarLayout.setVisibility(View.VISIBLE);
		mTxtImportStateBar.setVisibility(View.VISIBLE);
		mImportStateBar.setVisibility(View.VISIBLE);
		configureTextImportStateBar();
	}
    
    /**
     * Progress is the share of the sync window covered so far. The window starts days days before
     * now, and current is the synced-up-to timestamp. For example, with days=10 and current 7 days
     * ago, elapsed is 3 days, so 3/10*100 gives "30%". Values of 100 or more show 99%, negatives
     * show 0%, and days=0 uses the general text.
     */
    private void configureTextImportStateBar() {
		String txt = "";
		long current = PreferencesUtil.getSyncDataCurrentTime(mCtx);
		long days = PreferencesUtil.getSyncDaysCount(mCtx);
		if(days != 0) {
			long start = System.currentTimeMillis() - days * 24 * 60 * 60 * 1000;
			
			// "%.0f" rounds to a whole number with no decimal point, so the Integer.parseInt below
			// can read it, including a leading minus sign.
			String percent = String.format(Locale.US, "%.0f",((current - start) * 1.0 / (24 * 60 * 60 * 1000) / days * 100));
			txt = String.format(mCtx.getString(R.string.init_data_notice), percent + "%");
			int per = Integer.parseInt(percent);
			if (per >= 100) {
				txt = String.format(mCtx.getString(R.string.init_data_notice), "99%");
			} else if(per < 0){
				txt = String.format(mCtx.getString(R.string.init_data_notice), "0%");
			}
		}
		else
			txt = mCtx.getString(R.string.init_data_notice_general);
		mTxtImportStateBar.setText(txt);
	}
    
    @Override
	public void onClick(View view) {
    	int viewID = view.getId();
        if (viewID == R.id.phoneStateBar) {
        	// The bar only toggles when the current line carries line info. PhoneAgent is told the
        	// new state as well, so the agent and this panel agree.
        	if(getPhoneAgent().getCurrentCallLine().getLineInfo() != null) {
        		mShowCallPane = !mShowCallPane;
            	getPhoneAgent().showCallPane(mShowCallPane);
            	showPhonePanel(mShowCallPane);
        	}
        } else if (viewID == R.id.mute) {
			getPhoneAgent().toggleMute();
        } else if (viewID == R.id.speaker) {
			getPhoneAgent().toggleSpeaker();
        } else if (viewID == R.id.hangup) {
			CallLine curCallLine = getPhoneAgent().getCurrentCallLine();
			// On a held call this button acts as unhold instead of hangup.
			if(curCallLine.getState() == CallState.HOLD){
				getPhoneAgent().toggleHold();
				return;
			}
			if(mPhoneDialog != null) {
				mPhoneDialog.dismiss();
				mPhoneDialog = null;
			}
			
			PhoneLineInfo lineInfo = curCallLine.getLineInfo();
			if(lineInfo != null) {
				if(lineInfo.isMeetme()) {
					mPhoneDialog = DialogUtil.showSimpleDialog(mAct, mAct.getString(R.string.call_title_meetme_hangup_confirm));
					DialogUtil.setButton(mPhoneDialog,
							mCtx.getString(R.string.common_btn_no), view1 -> {
								if(mPhoneDialog != null) {
									mPhoneDialog.dismiss();
									mPhoneDialog = null;
								}
							},
							mAct.getString(R.string.common_btn_yes), view12 -> {
								if(mPhoneDialog != null) {
									mPhoneDialog.dismiss();
									mPhoneDialog = null;
								}
								// The state is checked again because the call may have ended while
								// the confirmation dialog was open.
								if(curCallLine.getState() != CallState.IDLE)
									getPhoneAgent().hangupCall();
							}
					);
				} else {
					// Non-meetme calls hang up at once; a line without line info makes the button
					// do nothing.
					getPhoneAgent().hangupCall();
				}
			}
        } else if (viewID == R.id.keypad) {
			Intent intent = new Intent(mAct, KeypadActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("type", 3);
			mAct.startActivity(intent);
        } else if (viewID == R.id.to_phone_panel) {
        	CallLine curCallLine = getPhoneAgent().getCurrentCallLine();
        	// Active, outgoing and held calls open the call screen, and incoming calls open the
        	// incoming screen. Any other state ignores the tap.
        	if(curCallLine.getState() == CallState.OUTGOING_CALL
    				|| curCallLine.getState() == CallState.INCALL
    				|| curCallLine.getState() == CallState.HOLD) {
				AppUtils.gotoPhoneActivity(mAct);
			} else if(curCallLine.getState() == CallState.INCOMING_CALL) {
				AppUtils.gotoIncomingActivity(mAct);
			}
        }
	}
    
	@Override
	public void updateTime(int line, String time) {
		if(line == 0) {
			if(mPhoneSub != null)
				mPhoneSub.setText(time);
		}
	}

	@Override
	public void updateMute(int line, boolean isMuted) {
		if(mMuteBtn != null) {
			mMuteBtn.setSelected(isMuted);
			if(line == 0) {
				CallLine curCallLine = getPhoneAgent().getCurrentCallLine();
				setPhoneMessage(curCallLine,getPhoneAgent().getSpeakerMode());
				if(isMuted) {
					ToastUtil.show(mCtx, R.string.call_notice_call_muted, Toast.LENGTH_SHORT);
					PhoneLineInfo lineInfo = curCallLine.getLineInfo();
					if(lineInfo != null && JidUtil.isConfJid(lineInfo.getJid()) 
							&& PreferencesUtil.isConfMuteFirstTime(mCtx)) {
						PreferencesUtil.setConfMuteFirstTime(mCtx, false);
						ToastUtil.show(mCtx, R.string.setting_notice_conf_mute_first_time, Toast.LENGTH_LONG);
					}				
				}
			}
		}
	}

	@Override
	public void updateSpeaker(int line, boolean isSpeaker) {
		if(mSpeakerBtn != null) {
			mSpeakerBtn.setSelected(isSpeaker);
			if(line == 0) {
				CallLine curCallLine = getPhoneAgent().getCurrentCallLine();
				setPhoneMessage(curCallLine,getPhoneAgent().getSpeakerMode());
			}
		}
	}

	@Override
	public void updateHangup(int line, boolean isEnabled) {
		if(mHangupBtn != null) {
			ImageView hangup = (ImageView) mHangupBtn;
			if(line == 0) {
				// A held call keeps the unhold icon enabled and selected whatever isEnabled says.
				if(getPhoneAgent().getCurrentCallLine().getState() == CallState.HOLD) {
					hangup.setImageResource(R.drawable.btn_phone_extend_unhold);
					mHangupBtn.setEnabled(true);
					mHangupBtn.setSelected(true);
				} else {
					hangup.setImageResource(R.drawable.btn_phone_extend_hangup);
					mHangupBtn.setEnabled(isEnabled);
					mHangupBtn.setSelected(false);
				}
			}
		}
	}
	
	@Override
	public void updateVisibility(int line, boolean isVisible) {
		if(line == 0) {
			mShowCallPane = isVisible;
			showPhonePanel(mShowCallPane);
		}
	}
	
	public void speakerPhoneStateChanged()  {
		mSpeakerBtn.setSelected(getPhoneAgent().getSpeakerMode());
	}
	
	/**
	 * Looked up on each use through the application context, which becomes null after release.
	 */
	private PhoneAgent getPhoneAgent() {
		return PhoneAgent.getInstance(mCtx);
	}
	
	public void reset() {
	}
	
	private ConnectionAgent getConnectionAgent() {
		return ConnectionAgent.getInstance(mCtx);
	}
}

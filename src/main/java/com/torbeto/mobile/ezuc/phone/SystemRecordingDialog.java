/*
 * Plays one recorded audio file inside a cancelable dialog with play/pause, speaker switching, a
 * seek bar and elapsed/total time. The title, file path, start time, speaker state and record id
 * travel through fragment arguments and the saved-state bundle under the same keys. A
 * VoicePlayBack holds the media player. A spinner shows until onPrepared starts playback, and
 * handler messages with what 1 refresh the progress display. An optional VoiceDialogListener is
 * told, by record id, when playback starts, first reaches 100%, and when the dialog is dismissed.
 */
package com.torbeto.mobile.ezuc.phone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.bean.SysRecordingItem;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.voicemail.ExDialog;
import com.torbeto.mobile.ezuc.voicemail.IPlaybackCallBack;
import com.torbeto.mobile.ezuc.voicemail.VoicePlayBack;
import com.torbeto.mobile.view.DateTimeUtil;
import com.torbeto.mobile.view.ToastUtil;

public class SystemRecordingDialog  extends DialogFragment implements View.OnClickListener, Handler.Callback, SeekBar.OnSeekBarChangeListener, IPlaybackCallBack, DialogInterface.OnClickListener, ExDialog.VolumeCallback{

	private final static String TAG = "SystemRecordingDialog";

	private TextView mCallTimeView;
	private TextView mTitleView;
	private ImageButton mPlayBtn;
	private ImageButton mSpeakerBtn;
	private TextView mMediaTimeText;
	private TextView mDurationText;
	private ImageView mCloseBtn;
	private SeekBar mSeekBar;
	private View mPlaybackPanel;
	private ProgressBar mProgress;

	private String mTitle;
	private String mFilePath;
	private long mStartTime;
	private int mDuration;

	private VoicePlayBack mPlayer;
	
	/**
	 * Speaker/handset state handed in by the caller and applied with initialSpeaker when the
	 * dialog is built.
	 */
	private int mPrevBtnState = 0 ;

	private Long mContactRecordId;
	private VoiceDialogListener mFnishListener;

	/**
	 * Makes completePlay fire at most once per dialog, even though progress can reach 100 on
	 * several ticks.
	 */
	private boolean isPlayComplete = false;

	/**
	 * Returns 0 before onCreateDialog has created the player.
	 */
	public int getCurrentBtnState(){

		if( mPlayer!=null){
			return mPlayer.getBtnState();
		}else{
			return 0;
		}
	}
	
    public static SystemRecordingDialog newInstance(String title, int prev, String filePath, SysRecordingItem item) {
        SystemRecordingDialog dialog = new SystemRecordingDialog();
        Bundle args = new Bundle();

        args.putLong("contactRecordId", item.getContactRecordId());
        args.putInt("prevBtnState", prev);
        args.putString("filePath", filePath);
        args.putString("title", title);
        args.putLong("startTime", item.getStartTime());
        dialog.setArguments(args);

        return dialog;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		
		// After a recreation the saved bundle wins. Otherwise the arguments from newInstance are
		// used. A missing record id reads back as 0 through getLong.
		if (bundle == null) {
			bundle = getArguments();
		}

		mHandler = new Handler(this);
		mFilePath = bundle.getString("filePath");
		mTitle = bundle.getString("title");
		mStartTime = bundle.getLong("startTime");
		mPrevBtnState = bundle.getInt("prevBtnState");
		mContactRecordId = bundle.getLong("contactRecordId");
		
		// Stays 0 until the first progress tick reports the real length, since duration is only
		// known after preparation.
		mDuration = 0;

		ExDialog dialog = new ExDialog (getActivity(), R.style.voicemail_playback_dialog);
		dialog.setContentView(R.layout.sys_recording_dialog);
		dialog.setVolumeCallback(this);

		dialog.setCancelable(true);  // setCancelable is different from setCanceledOnTouchOutside 
		dialog.setCanceledOnTouchOutside(true);

		mMediaTimeText = (TextView) dialog.findViewById(R.id.begin);
		mSeekBar = (SeekBar) dialog.findViewById(R.id.seekbar);
		mCloseBtn = (ImageView) dialog.findViewById(R.id.close);
		mTitleView = (TextView) dialog.findViewById(R.id.title);
		mTitleView.setText(mTitle);

		mCallTimeView = (TextView) dialog.findViewById(R.id.callTime);
		String callTime = DateTimeUtil.getVoicemailTimeStr(getActivity(), mStartTime);
		mCallTimeView.setText(callTime);
		mPlayBtn = (ImageButton) dialog.findViewById(R.id.icon_play);
		mSpeakerBtn = (ImageButton) dialog.findViewById( R.id.icon_speaker);
		mPlayBtn.setOnClickListener(this);
		mSpeakerBtn.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		mPlaybackPanel = dialog.findViewById(R.id.playbackpanel);
		mProgress = (ProgressBar) dialog.findViewById(R.id.progressbar);
		
		String durationStr = CommonUtil.getDurationSeconds(0);
		mMediaTimeText.setText(durationStr);

		mDurationText = (TextView) dialog.findViewById(R.id.end);
		mDurationText.setText(durationStr);

		mPlayer = new VoicePlayBack(getActivity(),mHandler,this,this,mFilePath);

		mPlayer.setViewRes(R.drawable.voice_pause, R.drawable.voice_play,
				R.drawable.audio_mode_speaker, R.drawable.audio_mode_handset,
				R.drawable.audio_mode_headset, R.drawable.audio_mode_bluetooth);

		mPlayer.setPlayBtn( mPlayBtn);
		mPlayer.setSpeakBtn(mSpeakerBtn);

		mPlayer.initialSpeaker(mPrevBtnState);

		mCloseBtn.setOnClickListener(this);
		
    	
    	// startPlay from VoicePlayBack will setdataSource, and then onPrepared call play start
    	
        boolean isPlayed = mPlayer.startPlay();
		showPreparingView();

    	// When playback cannot start, the dialog still opens (spinner visible) with an error
    	// toast, and startPlay is not reported.
    	if( isPlayed == false){
			ToastUtil.show(getActivity(), super.getString(R.string.sys_recording_play_incorrect), Toast.LENGTH_SHORT);
			return dialog;
		}
    	// The listener only hears this if setVoiceDialogListener was called before the dialog was
    	// created.
    	if (mFnishListener != null){
    		mFnishListener.startPlay(mContactRecordId);
    	}
		
		return dialog;
	}
    
    @Override
    public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
    	// The player is told first, then the listener, on every dismissal: close button, back key,
    	// touch outside or error.
    	mPlayer.onDismiss();

    	if (mFnishListener != null){
    		mFnishListener.onDismiss(mContactRecordId);
    	}
    }
    
    
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.icon_play) {
			if( mPlayer.isPlaying()){
				mPlayer.doAction(VoicePlayBack.State.PAUSE);
			}else{
				mPlayer.doAction(VoicePlayBack.State.PLAY);
			}
		}else if(v.getId() == R.id.icon_speaker){
			
			mPlayer.switchSpeaker();
		}else if(v.getId() == R.id.close){
			this.dismiss();
		}
		
	}
	
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString("filePath", mFilePath);
		bundle.putString("title", mTitle);
		bundle.putLong("startTime", mStartTime);
		bundle.putInt("prevBtnState", mPrevBtnState);
		if (mContactRecordId != null) {
			bundle.putLong("contactRecordId", mContactRecordId);
		}
	}
	
	private void updateProgress() {
		Log.i(TAG,"updateProgress : ");
		
		// The displayed time uses the unclamped position, while the bar uses the position clamped
		// to the duration. For example, 5000 ms of 20000 ms gives 25, and any position at or past
		// the end gives 100 and triggers completion. With a 0 duration the bar is left unchanged.
		if( mPlayer.isValidToUpateProgress()){
			
			int currentTime = mPlayer.getMediaTime();
			Log.i(TAG,"updateProgress : " + currentTime);
			String mediaTime = CommonUtil.getDurationMilliSeconds(currentTime);
			if( mDuration != mPlayer.getDuration()){
				// Update mDuration time for the first time since MediaPlayer on prepare need time to fetch duration				
				mDuration = mPlayer.getDuration();
				mDurationText.setText(CommonUtil.getDurationMilliSeconds(mDuration));
				Log.i(TAG,"updateProgress : mDuration" + mDuration);
			}
			currentTime = Math.min(currentTime, mDuration);
			
			mMediaTimeText.setText(mediaTime);
			int progress = 0;
			if( mDuration != 0){
				progress = currentTime*100/mDuration;
				Log.i(TAG,"updateProgress :progress " + progress);
				mSeekBar.setProgress(progress);
			}

			Log.i(TAG,"updateProgress : mMediaTimeText:" + mediaTime);

			if (progress == 100) {
				onPlayComplete();
			}
			
		}else{
			Log.i(TAG,"skip update progress");
		}
		
	}
	private Handler mHandler;
	@Override
	public boolean handleMessage(Message msg) {
		Log.i(TAG,"handleMessage what:" + msg.what);
		switch (msg.what) {
		case 1:
			updateProgress();
			break;
		}
		
		return false;
	}

	private void showPreparingView() {
		mProgress.setVisibility(View.VISIBLE);
		mPlaybackPanel.setVisibility(View.INVISIBLE);
	}

	private void showPlayingView() {
		mProgress.setVisibility(View.GONE);
		mPlaybackPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(TAG,"onError what:" + what + " extra :" + extra);
		String err = "";
		// Any specific top-level error code is shown as the server-died message. Only
		// MEDIA_ERROR_UNKNOWN is broken down by its extra code. Returning true marks the error
		// handled, so the player does not go on to report completion, and the dialog closes.
		if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			err = getString(R.string.media_error_server_died);
		} else {
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				err = getString(R.string.media_error_io);
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				err = getString(R.string.media_error_malformed);
				break;
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				err = getString(R.string.media_error_invalid_progressive);
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				err = getString(R.string.media_error_server_died);
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				err = getString(R.string.media_error_timeout);
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				err = getString(R.string.media_error_unsupport);
				break;
			default:
				err = getString(R.string.media_error_unknown);
				break;
			}
		}
		ToastUtil.show(getActivity(), err, Toast.LENGTH_SHORT);
		dismiss();
		return true;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(TAG,"onPrepared ");
		showPlayingView();
		mPlayer.play();
		
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.i(TAG,"onProgressChanged progress:" + progress + " fromUser:" + fromUser);
		// Only user drags seek, so the programmatic setProgress calls in updateProgress do not
		// loop back into a seek. The percent maps back to milliseconds, e.g. 50 of 20000 ms seeks
		// to 10000.
		if (fromUser && mPlayer.isValidToUpateProgress()) {
			int time = progress * mPlayer.getDuration() / 100;
			Log.i(TAG,"onProgressChanged time:" + time);
			mPlayer.seek(time);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.i(TAG,"onStartTrackingTouch");
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.i(TAG,"onStopTrackingTouch");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the negative button closes the dialog, and other buttons are ignored.
		if (which != DialogInterface.BUTTON_NEGATIVE)
			return;
		dialog.dismiss();
	}

	/**
	 * Volume keys reach the player through ExDialog, and are ignored if no player exists.
	 */
	@Override
	public void volumeUp() {
		if (mPlayer != null )
			mPlayer.volumeUp();
	}

	@Override
	public void volumeDown() {
		if (mPlayer != null )
			mPlayer.volumeDown();
	}

	@Override
	public void keyback() {
		dismiss();
	}

	private void onPlayComplete() {
		if (!isPlayComplete) {
			Log.i(TAG, "onPlayComplete");
			isPlayComplete = true;
			if (mFnishListener != null) {
				mFnishListener.completePlay(mContactRecordId);
			}
		}
	}

	public void setVoiceDialogListener(VoiceDialogListener finishListener){
		mFnishListener = finishListener;
	}

	/**
	 * Each callback receives the record id taken from the arguments or the saved state.
	 */
	public interface VoiceDialogListener {
		void startPlay(long contactRecordId);
		void completePlay(long contactRecordId);
		void onDismiss(long contactRecordId);
	}

}

/*
 * A drop-down menu action that toggles do-not-disturb through the fragment's web agent. On success
 * it writes the new flag into the stored voice-setting JSON and refreshes the fragment's DND view;
 * on failure it changes nothing.
 */
package com.torbeto.mobile.ezuc.contacthistory;

import android.util.Log;

import com.torbeto.mobile.ezuc.util.DropDownAction;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DropDownActionDnd extends DropDownAction {
	private final FragmentContactHistory mFragmentContactHistory;

	public DropDownActionDnd(FragmentContactHistory fragment, String name) {
		super(name);
		mFragmentContactHistory = fragment;
	}

	public DropDownActionDnd(FragmentContactHistory fragment, String name, int icon) {
		super(name, icon);
		mFragmentContactHistory = fragment;
	}

	@Override
	public void execute() {
		// Disables DND when it is on and enables it when it is off; the boolean returned by the
		// web agent decides whether anything local is updated.
		final boolean isDnd = PreferencesUtil.isDndOn(mFragmentContactHistory.getActivity());
		boolean result = isDnd ? mFragmentContactHistory.getWebAgent().disableDND()
				: mFragmentContactHistory.getWebAgent().enableDND();
		if (result) {
			String voiceSetting = PreferencesUtil.getVoiceSetting(mFragmentContactHistory.getActivity());
			// With no stored voice setting, the JSON is left alone but the view is still
			// refreshed.
			if (voiceSetting != null) {
				try {
					JSONObject obj = new JSONObject(voiceSetting);
					// Stores the inverse of the previous state: with DND on, disableDND succeeds
					// and "dndFlag" becomes false.
					obj.put("dndFlag", !isDnd);
					PreferencesUtil.saveVoiceSetting(mFragmentContactHistory.getActivity(), obj.toString());
				} catch (JSONException e) {
					// A setting that fails to parse is only logged; the view refresh below still
					// runs.
					Log.e("FragmentContactHistory", " UPDATE_VOICECONFIG_EVENT :", e);
				}
			}
			mFragmentContactHistory.updateDNDView();
		}
	}
}

/*
 * Runs the punch tab of the punch screen. onCreateView inflates the view, fills in the work
 * stations saved in preferences and wires the two buttons. onResume shows the server time and
 * starts a tick that reschedules itself through mHandler, and onPause removes the pending tick.
 * Each button opens PunchConfirmActivity with its punchType.
 */
package com.torbeto.mobile.ezuc.contacthistory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.BaseFragment;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.apache.commons.lang3.StringUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * The "punch" tab of PunchActivity: the server's clock, ticking each second, the user's work
 * stations, and the Punch in and Punch out buttons, which open PunchConfirmActivity.
 */
public class PunchActionFragment extends BaseFragment {
    /**
     * Bound to the main looper so that each tick updates the views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that removeCallbacks in onPause finds the same tick that
     * postDelayed queued.
     */
    private final Runnable mTick = this::showServerTime;
    private TextView mTime;
    private TextView mDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_punch_action, container, false);
        mTime = view.findViewById(R.id.txtServerTime);
        mDate = view.findViewById(R.id.txtServerDate);
        TextView stations = view.findViewById(R.id.txtWorkStations);
        String workStations = PreferencesUtil.getString(requireContext(), "PUNCH_WORK_STATIONS", null);
        stations.setText(workStations);
        // Hidden when no stations are saved or the saved text is blank.
        stations.setVisibility(StringUtils.isBlank(workStations) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btnPunchIn).setOnClickListener(v -> confirm(0));
        view.findViewById(R.id.btnPunchOut).setOnClickListener(v -> confirm(1));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the time at once and starts the one-second tick chain.
        showServerTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the chain, so no tick runs while the tab is paused.
        mHandler.removeCallbacks(mTick);
    }

    private void showServerTime() {
        Date now = new Date(PunchActivity.serverTime(requireContext()));
        mTime.setText(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(now));
        mDate.setText(DateFormat.getDateInstance(DateFormat.FULL).format(now));
        // Waits until the next whole server second. For example, if the time ends in 250 ms, the
        // next tick comes 750 ms later, so the display changes on the second.
        mHandler.postDelayed(mTick, 1000 - now.getTime() % 1000);
    }

    /** punchType 0 is Punch in, 1 Punch out. */
    private void confirm(int punchType) {
        startActivity(new Intent(requireContext(), PunchConfirmActivity.class).putExtra("punchType", punchType));
    }
}

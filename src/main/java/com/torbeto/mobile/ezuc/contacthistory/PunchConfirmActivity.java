/*
 * Shows a confirmation for a punch in or out, with the matching icon, title and the server's time.
 * On OK it asks the web agent to send the punch and closes; cancel or back closes without sending.
 */
package com.torbeto.mobile.ezuc.contacthistory;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.UCBaseActivity;

import java.text.DateFormat;
import java.util.Date;

/**
 * Confirms a punch in (extra punchType 0) or out (1) at the server's time; OK sends it
 * (punch.punchInOut). The reply stores the record, or tells that it was already done.
 */
public class PunchConfirmActivity extends UCBaseActivity {

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_punch_confirm;
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        // A missing extra reads as 0, so the screen then confirms a punch in; any value other than
        // 0 is treated as out.
        int punchType = getIntent().getIntExtra("punchType", 0);
        int title = punchType == 0 ? R.string.punch_btn_in : R.string.punch_btn_out;
        getTitleBarController().reset();
        getTitleBarController().enableMainTitle(title);
        getTitleBarController().enableNaviBackGroup(v -> finish());
        getSearchBarController().showSearch(false);

        ((ImageView) findViewById(R.id.imgIcon)).setImageResource(punchType == 0 ? R.drawable.punch_in : R.drawable.punch_out);
        ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.punch_confirm_message, getString(title)));
        ((TextView) findViewById(R.id.txtTime)).setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
                .format(new Date(PunchActivity.serverTime(this))));
        // The screen closes as soon as the request is handed off, so the result is not awaited
        // here.
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            getWebAgent().punchInOut(punchType);
            finish();
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
    }
}

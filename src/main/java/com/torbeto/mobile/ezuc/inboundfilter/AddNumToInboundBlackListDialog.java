/*
 * Confirmation dialog that shows a phone number and asks for a blocking reason before sending both
 * through WebAgent. Submit starts disabled, and the text watcher enables it only while the reason
 * holds non-whitespace text; cancel or a touch outside closes the dialog.
 */
package com.torbeto.mobile.ezuc.inboundfilter;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.WebAgent;

import org.apache.commons.lang3.StringUtils;

public class AddNumToInboundBlackListDialog extends Dialog implements View.OnClickListener {
    private final String mPhoneNum;

    private final TextView submitBtn;

    private final EditText reason;

    public AddNumToInboundBlackListDialog(final Context context, String phoneNum) {
        super(context, R.style.voicemail_playback_dialog);

        // Kept so the submit handler sends the same number that blockingNumInfo displays.
        mPhoneNum = phoneNum;

        super.setContentView(R.layout.fragment_phone_inbound_block_confirm);
        super.setCanceledOnTouchOutside(true);

        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        // Disabled at start because the reason field is empty; the gray color marks the disabled
        // state.
        submitBtn.setEnabled(false);
        submitBtn.setTextColor(ContextCompat.getColor(context, R.color.DimGray));

        final TextView cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);

        reason = findViewById(R.id.blockingReasonField);
        reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isNotBlank rejects empty and whitespace-only text, so typing only spaces keeps
                // submit disabled.
                boolean enabled = StringUtils.isNotBlank(reason.getText().toString());

                if (enabled) {
                    submitBtn.setEnabled(true);
                    submitBtn.setTextColor(ContextCompat.getColor(context, R.color.DodgerBlue));
                }
                else {
                    submitBtn.setEnabled(false);
                    submitBtn.setTextColor(ContextCompat.getColor(context, R.color.DimGray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final TextView blockingNumInfo = findViewById(R.id.blockingNumInfo);

        blockingNumInfo.setText(phoneNum);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.cancelBtn) {
            dismiss();
        }
        else if (id == R.id.submitBtn) {
            // Sends the number given at construction with the current reason, then dismisses
            // directly with no check of any result.
            WebAgent.getInstance(getContext()).addPhoneNumToInboundBlackList(mPhoneNum, reason.getText().toString());
            dismiss();
        }
    }
}

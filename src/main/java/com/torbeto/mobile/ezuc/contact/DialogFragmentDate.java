/*
 * The date string travels in the fragment arguments, and the listener is looked up again on every
 * click, so the dialog holds no reference to its caller. The string is parsed once to seed the
 * platform picker, and each callback formats or clears the value before handing it on.
 */
package com.torbeto.mobile.ezuc.contact;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.torbeto.mobile.ezuc.R;

import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Picks a date, such as a birthday, as "yyyy-MM-dd" (the date given, else today, to start with).
 * Set reports the date and Delete clears it, to the parent fragment or else the activity, whichever
 * is an IDateSetListener.
 */
public class DialogFragmentDate extends DialogFragment {

    /**
     * Set delivers a "yyyy-MM-dd" string with zero-padded month and day; clear means the user
     * tapped Delete.
     */
    public interface IDateSetListener {
        void onDateSet(String date);

        void onDateClear();
    }

    /**
     * A null date is stored as is; onCreateDialog reads it as an empty string and starts from
     * today.
     */
    public static DialogFragmentDate newInstance(String date) {
        DialogFragmentDate dialog = new DialogFragmentDate();
        Bundle args = new Bundle();
        args.putString("date", date);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // Example: "1990-07-15" splits into 1990, 07 and 15 and sets 15 July 1990, since Calendar
        // months count from 0. Anything else, such as "1990/07/15" or an empty string, keeps
        // today.
        String[] parts = StringUtils.split(StringUtils.defaultString(requireArguments().getString("date")), '-');
        if (parts.length == 3 && StringUtils.isNumeric(parts[0] + parts[1] + parts[2])) {
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, day) -> {
            IDateSetListener listener = getListener();
            if (listener != null) {
                // The picker's month is also 0-based, so 1 is added back; year 1990, month 6 and
                // day 15 give "1990-07-15", with Locale.ROOT keeping ASCII digits.
                listener.onDateSet(String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The neutral button clears the date and, like the other buttons, closes the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.common_btn_delete), (d, which) -> {
            IDateSetListener listener = getListener();
            if (listener != null) {
                listener.onDateClear();
            }
        });
        return dialog;
    }

    /**
     * The parent fragment is checked before the activity; if neither implements the interface,
     * null comes back and the choice is dropped.
     */
    private IDateSetListener getListener() {
        if (getParentFragment() instanceof IDateSetListener) {
            return (IDateSetListener) getParentFragment();
        }
        return getActivity() instanceof IDateSetListener ? (IDateSetListener) getActivity() : null;
    }
}

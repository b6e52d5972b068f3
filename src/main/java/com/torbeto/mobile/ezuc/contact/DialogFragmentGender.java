/*
 * Lists male and female as single choices; a tap sends the picked type's enum name through
 * WebAgent and closes the dialog at once. Cancel closes it without sending anything, and only the
 * constructor arguments carry the current value.
 */
package com.torbeto.mobile.ezuc.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.torbeto.ezuc.bean.LiteGenderType;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.agent.WebAgent;

/** Picks the user's gender, the current one ticked, and sends the choice to the server. */
public class DialogFragmentGender extends DialogFragment {

    public static DialogFragmentGender newInstance(LiteGenderType gender) {
        DialogFragmentGender dialog = new DialogFragmentGender();
        Bundle args = new Bundle();
        args.putSerializable("gender", gender);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The two arrays are index-aligned: row which in names stands for genders[which].
        LiteGenderType[] genders = {LiteGenderType.MALE, LiteGenderType.FEMALE};
        String[] names = {getString(R.string.abook_gender_man), getString(R.string.abook_gender_woman)};
        // Only FEMALE ticks the second row; MALE, null or any other type ticks the first.
        int checked = requireArguments().getSerializable("gender") == LiteGenderType.FEMALE ? 1 : 0;
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.abook_label_gender_config)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // The update is sent even when the tapped row is the one already ticked.
                    WebAgent.getInstance(requireContext()).updatePersonalGender(genders[which].name());
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.common_btn_cancel, null)
                .create();
    }
}

package com.torbeto.mobile.ezuc.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.view.ToastUtil;

import java.io.File;

/**
 * Chooses where a new photo comes from: the camera, which writes uc_photo.jpg at the root of the
 * external storage (where the caller looks for it), or the gallery. The caller's launchers get
 * the results. It is not kept over a recreation: the caller dismisses it when its state is saved.
 */
public class DialogFragmentPhoto extends DialogFragment {
    private final ActivityResultLauncher<Intent> mTakeLauncher;
    private final ActivityResultLauncher<Intent> mPickLauncher;

    public DialogFragmentPhoto(ActivityResultLauncher<Intent> takeLauncher, ActivityResultLauncher<Intent> pickLauncher) {
        mTakeLauncher = takeLauncher;
        mPickLauncher = pickLauncher;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.contacts_photo_take), getString(R.string.contacts_photo_pick)};
        return new AlertDialog.Builder(requireContext())
                .setItems(items, (dialog, which) -> {
                    try {
                        if (which == 0) {
                            File photo = new File(Environment.getExternalStorageDirectory(), "uc_photo.jpg");
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireContext(),
                                    "com.torbeto.mobileapp.ezphone.provider", photo));
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            mTakeLauncher.launch(intent);
                        }
                        else {
                            mPickLauncher.launch(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
                        }
                    }
                    catch (ActivityNotFoundException e) {
                        Log.e("DialogFragmentPhoto", "no camera or gallery app", e);
                    }
                    catch (SecurityException e) {
                        // The app declares the camera permission, so the camera app needs it granted.
                        ToastUtil.show(requireContext(), getString(R.string.permission_msg_no_camera,
                                getString(R.string.app_name)), Toast.LENGTH_SHORT);
                    }
                })
                .create();
    }
}

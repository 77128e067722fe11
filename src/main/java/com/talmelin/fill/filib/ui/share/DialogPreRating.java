/*
 * Builds a two-button AlertDialog in onCreateDialog. The positive button writes the rating flag
 * through the BaseActivity's storage. Every way the dialog closes passes through onDismiss, which
 * tells the registered listener. setBaseActivity must be called before the positive button can be
 * pressed, while the listener is optional.
 */
package com.talmelin.fill.filib.ui.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.talmelin.fill.filib.R;
import com.talmelin.fill.filib.lib.SpKey;
import com.talmelin.fill.filib.ui.BaseActivity;

/**
 * Asks whether the user wants to rate the app; either answer closes it and calls hide(). Agreeing
 * stores "is rating", so the question is not asked again.
 */
public class DialogPreRating extends DialogFragment {
    private BaseActivity baseActivity;
    private IDialogPreRating iDialogPreRating;

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setiDialogPreRating(IDialogPreRating iDialogPreRating) {
        this.iDialogPreRating = iDialogPreRating;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.rate_question)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the flag is written here, because an AlertDialog button closes the
                        // dialog after its click, and that close reaches onDismiss.
                        baseActivity.storage.put(SpKey.IS_RATING, true);
                    }
                })
                .setNegativeButton(R.string.close, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional, so without one dismissal does only the fragment's own work.
        if (iDialogPreRating != null) {
            iDialogPreRating.hide();
        }
    }

    public interface IDialogPreRating {
        void hide();
    }
}

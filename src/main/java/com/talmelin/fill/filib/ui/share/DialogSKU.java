/*
 * Shows a non-cancelable dialog from the dialog_sku layout. Its close and pay buttons both dismiss
 * it, then pass the clicked view to the caller's listener, which tells the two apart by view id.
 * show must run first, because it creates the dialog that hide cancels.
 */
package com.talmelin.fill.filib.ui.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.talmelin.fill.filib.R;

public class DialogSKU implements View.OnClickListener {
    private AlertDialog.Builder builder;
    private Dialog dialog;
    private OnClickListener onClickListener;

    public DialogSKU(Activity activity, OnClickListener onClickListener) {
        builder = new AlertDialog.Builder(activity);
        this.onClickListener = onClickListener;

        View v = activity.getLayoutInflater().inflate(R.layout.dialog_sku, null);
        v.findViewById(R.id.btn_close).setOnClickListener(this);
        v.findViewById(R.id.btn_pay).setOnClickListener(this);

        builder.setView(v);
    }

    public void show() {
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void hide() {
        dialog.cancel();
    }

    @Override
    public void onClick(View v) {
        hide();
        onClickListener.onClick(v);
    }
}

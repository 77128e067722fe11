/*
 * Shows a dialog with a transparent window background that the user cannot cancel. It has three
 * buttons: bt_close_play_dialog, bt_play_video and bt_bue. Any of them first cancels the dialog
 * and then hands the clicked view to the listener given at construction, which can tell the
 * buttons apart by view id.
 */
package com.talmelin.fill.filib.ui.path;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.talmelin.fill.filib.R;

public class DialogPlayVideo implements View.OnClickListener {
    private Dialog dialog;
    private AlertDialog.Builder builder;
    private View.OnClickListener onClickListener;

    public DialogPlayVideo(Activity activity, View.OnClickListener onClickListener) {
        builder = new AlertDialog.Builder(activity);
        this.onClickListener = onClickListener;
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_play_rwvideo, null);
        v.findViewById(R.id.bt_close_play_dialog).setOnClickListener(this);
        v.findViewById(R.id.bt_play_video).setOnClickListener(this);
        v.findViewById(R.id.bt_bue).setOnClickListener(this);

        builder.setView(v);
    }
    public void show() {
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // hide uses the dialog assigned in show, so a click can only come after show has run.
        hide();
        onClickListener.onClick(v);
    }
    private void hide() {
        dialog.cancel();
    }

}

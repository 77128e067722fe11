/*
 * Shows a dialog with the dialog_load layout that the user cannot cancel. The builder is made once
 * in the constructor, and each show creates a fresh dialog from it. hide cancels the dialog made
 * by the last show, so show must run before hide.
 */
package com.talmelin.fill.filib.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;

import com.talmelin.fill.filib.R;

public class DialogLoadJson {
    private Dialog dialog;
    private AlertDialog.Builder builder;

    public DialogLoadJson(Activity activity) {

        builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_load, null));
    }
    public void show() {
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }
    public void hide() {
        dialog.cancel();
    }

}

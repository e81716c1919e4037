package com.dorrorio.qafv2.controller;

import android.app.AlertDialog;
import android.content.Context;

import com.dorrorio.qafv2.R;

public class DialogManager {

    /**
     * Tells the user that the groups could not be loaded. OK only closes the dialog.
     */
    public static void showErrorDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.error_load_groups)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }
}

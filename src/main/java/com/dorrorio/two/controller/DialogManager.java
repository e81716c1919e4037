/*
 * Builds and shows three dialogs from string and layout resources: an error notice, an update
 * prompt and a password display. Each method shows its dialog at once and returns nothing, so
 * callers keep no handle with which to dismiss it.
 */
package com.dorrorio.two.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorrorio.two.R;

/**
 * The app's plain dialogs. The context must be an Activity.
 */
public class DialogManager {
    public static final String TAG = "DialogManager";

    /**
     * Says that the groups could not be loaded. OK only closes it.
     */
    public static void showErrorDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.dialog_error_message)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }

    /**
     * Says that the store has a newer version. OK opens this app's page in the store.
     */
    public static void showUpdateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_update_title)
                .setMessage(R.string.dialog_update_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // With no app to handle the market: URI, startActivity throws
                            // ActivityNotFoundException. It is caught and logged, so the tap does
                            // nothing instead of crashing.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException err) {
                            Log.e(TAG, "showUpdateDialog", err);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_later, null)
                .show();
    }

    /**
     * Shows the group's password in the confirm dialog.
     */
    public static void showPasswordDialog(Context context, String password) {
        final Dialog dialog = new Dialog(context);
        // Has to come before setContentView, since Android rejects a window feature request once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_comfirm_dialog);

        TextView tv_dialog = (TextView) dialog.findViewById(R.id.tv_dialog);
        Button btn_dialog_ok = (Button) dialog.findViewById(R.id.btn_dialog_ok);

        // getString with an argument formats the resource text, so the password appears only if
        // formated_group_password holds a format specifier.
        tv_dialog.setText(context.getResources().getString(R.string.formated_group_password, password));

        // The custom layout brings its own button, so dismissal is wired here by hand. The dialog
        // is declared final so that this listener can reach it.
        btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

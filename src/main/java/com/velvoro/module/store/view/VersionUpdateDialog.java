/*
 * An AlertDialog whose message and single OK button are set in the constructor, so a caller only
 * needs show(). Tapping OK dismisses the dialog and does nothing else.
 */
package com.velvoro.module.store.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import photo.editor.pro.selfie.R;

/**
 * Tells the user that a store resource needs a newer version of the app.
 */
public class VersionUpdateDialog extends AlertDialog {

    public VersionUpdateDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.store_version_update_msg));
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}

/*
 * Builds and shows an AlertDialog with the given title and message. OK has no listener, so it only
 * closes the dialog.
 */
package com.valdavio.sunwaylifestyle;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message box with a single OK button.
 */
public class ShowDialogBox {

    public void ShowDialogOk(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}

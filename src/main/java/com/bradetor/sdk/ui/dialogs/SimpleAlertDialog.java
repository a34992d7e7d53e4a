/*
 * Builds two-button and OK-only alert dialogs. Each Runnable is wrapped in a click listener that
 * skips a null action, so a button with no action just closes the dialog.
 */
package com.bradetor.sdk.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Plain alert dialogs whose buttons run the caller's actions. */
public class SimpleAlertDialog {

    /**
     * Returns the builder without showing it, so the caller must create and show it.
     * showMessageWithOkButton, by contrast, shows its dialog at once.
     */
    public static AlertDialog.Builder showMessageWithCancelAndAcceptButtons(Context context, String title, String message,
            String cancelText, String acceptText, Runnable onCancel, Runnable onAccept) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelText, run(onCancel))
                .setPositiveButton(acceptText, run(onAccept));
    }

    public static void showMessageWithOkButton(Context context, String title, String message, Runnable onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, run(onOk))
                .create().show();
    }

    private static DialogInterface.OnClickListener run(final Runnable action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action != null) {
                    action.run();
                }
            }
        };
    }
}

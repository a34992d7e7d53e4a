/*
 * Click listener that closes the dialog it was given, and does nothing when that dialog is null.
 */
package com.bradetor.sdk.ui.service;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final ChatHeadService chatHeadService;
    final Dialog dialog;
    
    DismissDialogClickListener(final ChatHeadService chatHeadService, final Dialog dialog) {
        this.chatHeadService = chatHeadService;
        this.dialog = dialog;
    }
    
    public void onClick(final View view) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}

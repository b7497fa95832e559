/*
 * Shows a confirm dialog titled with the ad's title; OK passes the ad's fields to
 * PurchaseCallback, and cancel only closes the dialog.
 */
package com.mivanix.tickets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mivanix.tickets.models.Ticket;

/** Asks to confirm the extension of an ad. */
public class ExtensionPurchaseDialog extends DialogFragment {
    public interface PurchaseCallback {
        void onConfirm(String sLocation, String sCategory, String sInputs, String sOthers);
    }

    private final PurchaseCallback callback;
    private final Ticket ad;

    public ExtensionPurchaseDialog(PurchaseCallback callback, Ticket ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments map by position: the ad id as text goes in sLocation, an empty string in
        // sCategory, the title in sInputs and the ad text in sOthers. A receiver therefore gets
        // the ad's fields under those parameter names.
        return new AlertDialog.Builder(requireContext())
                .setTitle(ad.getTitle())
                .setMessage("\u062a\u0645\u062f\u06cc\u062f \u0627\u06cc\u0646 \u0622\u06af\u0647\u06cc \u0631\u0627 \u062a\u0627\u06cc\u06cc\u062f \u0645\u06cc \u06a9\u0646\u06cc\u062f\u061f")
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        callback.onConfirm(String.valueOf(ad.getId()), "", ad.getTitle(), ad.getText()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

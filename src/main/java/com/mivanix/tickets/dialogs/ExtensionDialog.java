/*
 * Builds a pick list from the ladder packages in the stored "pref_setting" JSON and hands the
 * chosen package back through DialogCallback. After a pick the dialog closes, and onDismiss then
 * reports to the callback as well, as it does for any other dismiss.
 */
package com.mivanix.tickets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.models.OrderData;
import com.mivanix.tickets.prefs.AppPrefs;

import java.util.List;

/** Lists the ladder packages of the stored settings to pick one. */
public class ExtensionDialog extends DialogFragment {
    public interface DialogCallback {
        void onDismiss();

        void onSelect(OrderData order);
    }

    private final DialogCallback callback;

    public ExtensionDialog(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The settings are read afresh each time the dialog is created. Missing or broken settings
        // give an empty list, and so a dialog with no rows.
        List<OrderData> packages = new AppSettings(new AppPrefs(requireContext()).getString("pref_setting", "")).getLadderPackages();
        String[] items = new String[packages.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = packages.get(i).getTitle() + " - " + packages.get(i).getPrice();
        }
        // which is the row index, so packages.get(which) relies on items and packages having the
        // same size and order, as the loop above builds them.
        return new AlertDialog.Builder(requireContext())
                .setItems(items, (dialog, which) -> callback.onSelect(packages.get(which)))
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        callback.onDismiss();
    }
}

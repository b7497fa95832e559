/*
 * Shows a titleless dialog with one field and a button that hands the raw text and the dialog
 * itself to the listener.
 */
package com.mivanix.tickets.Custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.EditText;

import com.mivanix.tickets.R;

/** Asks for one line of text; the listener dismisses it when done. */
public class InputDialog extends Dialog {
    public interface InputListener {
        void onInput(String text, InputDialog dialog);
    }

    public InputDialog(Activity activity, InputListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);
        EditText input = findViewById(R.id.dialog_input_edt);
        // The dialog never closes itself; the listener decides, and can keep it open to reject the
        // text.
        findViewById(R.id.dialog_input_btn).setOnClickListener(v -> listener.onInput(input.getText().toString(), this));
    }
}

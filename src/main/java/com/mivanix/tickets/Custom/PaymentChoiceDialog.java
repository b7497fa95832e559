/*
 * Shows the total in a titleless dialog and, after dismissing, hands it to the listener from
 * either button.
 */
package com.mivanix.tickets.Custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.tickets.R;

/** Shows the total and lets the user pay on the web or in the market. */
public class PaymentChoiceDialog extends Dialog {
    public interface PaymentChoiceListener {
        void onWebPayment(String amount);

        void onMarketPayment(String sku);
    }

    public PaymentChoiceDialog(Activity activity, PaymentChoiceListener listener, String total) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_choice);
        TextView totalText = findViewById(R.id.dialog_pay_txt_total);
        // Appends to the layout's own label; for example, "Total" and "50000" give "Total: 50000".
        totalText.setText(totalText.getText() + ": " + total);
        findViewById(R.id.dialog_pay_btn_web).setOnClickListener(v -> {
            // Dismissed first, so the listener can open another screen or dialog without this one
            // on top.
            dismiss();
            listener.onWebPayment(total);
        });
        findViewById(R.id.dialog_pay_btn_market).setOnClickListener(v -> {
            dismiss();
            listener.onMarketPayment(total);
        });
    }
}

/*
 * Runs when the payment-choice dialog is cancelled. It reaches the send form through the submit
 * handler's response handler and closes it with a toast.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.mivanix.tickets.R;

/**
 * Handles a cancelled payment choice: the form closes with RESULT_OK and the payment-cancelled message.
 */
class PaymentCancelHandler implements DialogInterface.OnCancelListener {
    final OrderSubmitHandler submitHandler;

    PaymentCancelHandler(OrderSubmitHandler submitHandler) {
        this.submitHandler = submitHandler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Act_Send_Tikets tickets = submitHandler.responseHandler.tickets;
        tickets.setResult(Activity.RESULT_OK);
        tickets.finish();
        // The toast is shown after finish(), using the activity as its context and the activity's
        // translator for the text.
        Toast.makeText(tickets, tickets.translator.translate(tickets.getResources().getString(R.string.alert_tickets_str_cancle_pay)),
                Toast.LENGTH_SHORT).show();
    }
}

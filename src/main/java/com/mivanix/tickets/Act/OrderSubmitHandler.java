/*
 * Reacts to the order submission outcome by first hiding the ticket screen's progress dialog. When
 * the stored totalPrice is positive, it offers a payment choice dialog. Otherwise it returns
 * RESULT_OK and closes the ticket screen. The server message from the first response is toasted
 * after either success branch.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.widget.Toast;

import com.mivanix.tickets.Custom.PaymentChoiceDialog;
import com.mivanix.tickets.api.OrderSubmitter;

/**
 * Handles the result of OrderSubmitter.submit().
 */
class OrderSubmitHandler implements OrderSubmitter.OrderSubmitListener {

    final OrderResponseHandler responseHandler;
    final int orderId;
    final int postId;
    final String message;

    OrderSubmitHandler(OrderResponseHandler responseHandler, int orderId, int postId, String message) {
        this.responseHandler = responseHandler;
        this.orderId = orderId;
        this.postId = postId;
        this.message = message;
    }

    @Override
    public void onSuccess(int code) {
        responseHandler.tickets.progressDialog.hide();

        // A total of 0.0 skips payment entirely; for example 25.5 opens the dialog with the amount
        // "25.5".
        if (responseHandler.tickets.totalPrice > 0.0) {
            PaymentChoiceDialog dialog = new PaymentChoiceDialog(
                    responseHandler.tickets,
                    new PaymentChoiceHandler(this),
                    String.valueOf(responseHandler.tickets.totalPrice));
            // Cancelling the dialog is handled separately from the payment choices, with the same
            // handler chain.
            dialog.setOnCancelListener(new PaymentCancelHandler(this));
            dialog.show();
        } else {
            responseHandler.tickets.setResult(Activity.RESULT_OK);
            responseHandler.tickets.finish();
        }

        Toast.makeText(responseHandler.tickets.context,
                responseHandler.tickets.translator.translate(message),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Exception e) {
        responseHandler.tickets.progressDialog.hide();
        // Errors are only logged; the ticket screen stays open with no message.
        e.printStackTrace();
    }
}

/*
 * Callback for the ticket submission request. It parses the JSON reply and, on result "1", stores
 * the returned total on the ticket screen and hands the new post to OrderSubmitter, whose outcome
 * goes to OrderSubmitHandler. Any other result, a JSON parsing error or a network failure hides
 * the ticket screen's progress dialog and shows a toast. The title, body and category are kept so
 * the later payment step can pass them on.
 */
package com.mivanix.tickets.Act;

import android.widget.Toast;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.OrderSubmitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response from the main order submission request.
 */
class OrderResponseHandler implements ApiRequest.ApiCallback {

    /**
     * The ticket screen whose dialog, prefs, translator and totalPrice the whole handler chain
     * reads and updates.
     */
    final Act_Send_Tikets tickets;
    final String title;
    final String body;
    final String category;

    OrderResponseHandler(Act_Send_Tikets tickets, String title, String body, String category) {
        this.tickets = tickets;
        this.title = title;
        this.body = body;
        this.category = category;
    }

    @Override
    public void onResponse(String response, int code) {
        try {
            JSONObject innerJson = new JSONObject(response);
            // Only result "1" goes on. Any other value hides the progress dialog and shows the
            // server's "msg".
            if (!innerJson.getString("result").equals("1")) {
                tickets.progressDialog.hide();
                Toast.makeText(tickets.context, innerJson.getString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }

            int postId = innerJson.getInt("post_id");
            int orderId = innerJson.getInt("order_id");
            String postMsg = innerJson.getString("msg");

            // total is optional: if it is missing or unparsable, totalPrice keeps its current
            // value; " 25.5 " is trimmed and parsed as 25.5.
            try {
                tickets.totalPrice = Double.valueOf(innerJson.getString("total").trim());
            } catch (Exception ignored) {
            }

            // Submit the order for the created post and wait for the result
            OrderSubmitter submitter = new OrderSubmitter(tickets.context, postId, tickets.appPrefs);
            // Passes this handler so the chain can reach the ticket screen and text, along with
            // the order id, post id and server message.
            submitter.setListener(new OrderSubmitHandler(this, orderId, postId, postMsg));
            submitter.submit();

        } catch (JSONException e) {
            tickets.progressDialog.hide();
            e.printStackTrace();
            Toast.makeText(tickets.context,
                    tickets.translator.translate(tickets.getResources().getString(R.string.internet_error))
                            + "\n"
                            + tickets.translator.translate(tickets.getResources().getString(R.string.ErrorServer)),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponseWithLoader(String response, int code, LoadingDialog dialog) {
        // The loader variants only dismiss the given dialog and show nothing.
        dialog.dismiss();
    }

    @Override
    public void onFailure(Exception error, int code) {
        tickets.progressDialog.hide();
        Toast.makeText(tickets.context,
                tickets.translator.translate(tickets.getResources().getString(R.string.internet_error))
                        + "\n"
                        + tickets.translator.translate(tickets.getResources().getString(R.string.ErrorConnection)),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailureWithLoader(Exception error, int code, LoadingDialog dialog) {
        dialog.dismiss();
    }
}

/*
 * Loads the stored login and builds one radio button per ticket type from the settings. It keeps
 * the chosen type's id and price in ticketType and totalPrice. Send reads the title and text,
 * shows the loader and posts them with the token, category and type; OrderResponseHandler takes
 * the reply. The fields are package-visible so the order and payment handlers can reach translator
 * and the activity through the handler chain.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Module_Register.models.CustomerInfo;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.models.Ticket;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The post-an-ad form of a leaf category ("ext_idcat"): title, text and the ad type whose price the settings give.
 * Send posts the ad; OrderResponseHandler goes on with its order and payment.
 */
public class Act_Send_Tikets extends AppCompatActivity {
    Context context;
    AppPrefs appPrefs;
    LoadingDialog progressDialog;
    Translator translator;
    CustomerInfo session;
    int ticketType;
    double totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appPrefs = new AppPrefs(context);
        translator = new Translator(context, appPrefs.getInt("pref_language", 1));
        // Without a parsable login there is no token to send, so the screen closes before any
        // layout is set; return stops onCreate from going on.
        try {
            session = new CustomerInfo(new JSONObject(appPrefs.getString("pref_info_login", "")));
        } catch (JSONException e) {
            Toast.makeText(context, translator.translate(getResources().getString(R.string.invalid_id_user)), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.act_send_tickets);
        translator.applyTo(getWindow().getDecorView().getRootView());
        progressDialog = new LoadingDialog(context);

        final JSONArray types = new AppSettings(appPrefs.getString("pref_setting", "")).getArray("ticket_types");
        RadioGroup typeGroup = findViewById(R.id.send_tickets_rg_type);
        // The listener is set before the buttons exist and before check(1), so the first selection
        // already fills ticketType and totalPrice. Radio ids are the index plus one, so id 2 reads
        // types[1]. A type without a price counts as 0.
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            JSONObject type = types.optJSONObject(checkedId - 1);
            ticketType = type.optInt("id");
            totalPrice = type.optDouble("price", 0);
        });
        for (int i = 0; i < types.length(); i++) {
            RadioButton button = new RadioButton(context);
            // Ids start at 1, and the listener undoes this with checkedId - 1.
            button.setId(i + 1);
            button.setText(types.optJSONObject(i).optString("title") + " - "
                    + Ticket.formatPrice(types.optJSONObject(i).optString("price")));
            typeGroup.addView(button);
        }
        typeGroup.check(1);

        findViewById(R.id.send_tickets_btn_send).setOnClickListener(v -> {
            // Values are read at tap time, so every edit made before the tap is sent.
            String title = ((EditText) findViewById(R.id.send_tickets_edt_title)).getText().toString();
            String body = ((EditText) findViewById(R.id.send_tickets_edt_text)).getText().toString();
            String category = getIntent().getStringExtra("ext_idcat");
            progressDialog.show();
            ApiRequest request = new ApiRequest(context, ApiUrls.sendTicketUrl(),
                    ApiUrls.sendTicketParams(session.getToken(), title, body, category, ticketType), false);
            request.callback = new OrderResponseHandler(this, title, body, category);
            request.execute();
        });
    }
}

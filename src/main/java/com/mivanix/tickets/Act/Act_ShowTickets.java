/*
 * Parses the ad passed as JSON in ext_json_tickets, fills the detail views and loads the first
 * image with Picasso when there is one. The favourite button both starts from and changes the list
 * stored under pref_info_fav through toggleFavourite. The gallery button passes all image URLs and
 * the title on. A parse failure closes the screen at once.
 */
package com.mivanix.tickets.Act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;
import com.mivanix.tickets.api.TicketParser;
import com.mivanix.tickets.models.Ticket;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad's details: title, price, date, text and first picture; it adds the ad to the favourites
 * (pref_info_fav) or removes it, and opens its pictures.
 */
public class Act_ShowTickets extends AppCompatActivity {
    AppPrefs prefs;
    Ticket ticket;
    Button favButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_showtickets);
        prefs = new AppPrefs(this);
        try {
            ticket = TicketParser.parse(getIntent().getStringExtra("ext_json_tickets"));
        } catch (JSONException e) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.bar_txt_title)).setText(ticket.getTitle());
        ((TextView) findViewById(R.id.show_tickets_title)).setText(ticket.getTitle());
        ((TextView) findViewById(R.id.show_tickets_price)).setText(Ticket.formatPrice(ticket.getPrice()));
        ((TextView) findViewById(R.id.show_tickets_date)).setText(getIntent().getStringExtra("ext_dateads"));
        ((TextView) findViewById(R.id.show_tickets_text)).setText(ticket.getText());
        if (!ticket.getImages().isEmpty())
            Picasso.with(this).load(ticket.getImages().get(0)).into((ImageView) findViewById(R.id.show_tickets_img));

        favButton = findViewById(R.id.show_tickets_btn_fav);
        // toggleFavourite(false) only reads, so the label starts from the stored state; it is set
        // before applyTo runs over the views.
        favButton.setText(toggleFavourite(false) ? R.string.fav_remove : R.string.fav_add);
        Translator translator = new Translator(this, prefs.getInt("pref_language", 1));
        translator.applyTo(getWindow().getDecorView().getRootView());
        // Later labels are set after applyTo has already run, so each one is translated here.
        favButton.setOnClickListener(v -> favButton.setText(translator.translate(
                getResources().getString(toggleFavourite(true) ? R.string.fav_remove : R.string.fav_add))));
        findViewById(R.id.show_tickets_btn_gallery).setOnClickListener(v -> startActivity(new Intent(this, Act_Pgallery.class)
                .putStringArrayListExtra("images", ticket.getImages()).putExtra("title", ticket.getTitle())));
    }

    /**
     * Tells whether the ad is a favourite; with change, first adds it to the favourites or removes it from them.
     */
    boolean toggleFavourite(boolean change) {
        // kept collects every stored entry whose id differs from this ad's, so a change drops all
        // copies of the ad at once.
        JSONArray kept = new JSONArray();
        boolean found = false;
        try {
            JSONArray favourites = new JSONArray(prefs.getString("pref_info_fav", "[]"));
            for (int i = 0; i < favourites.length(); i++) {
                if (favourites.getJSONObject(i).optInt("id") == ticket.getId())
                    found = true;
                else
                    kept.put(favourites.getJSONObject(i));
            }
            if (change && !found)
                kept.put(new JSONObject(ticket.toJson()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (change)
            prefs.putString("pref_info_fav", kept.toString());
        // Without change this is found. With change, found true removes the ad and returns false,
        // and found false adds it and returns true: the new state either way.
        return found != change;
    }
}

/*
 * Applies the stored layout direction and language, then wires each button to its screen; the
 * about and tools buttons open HTML taken from the stored settings. A receiver registered in
 * onCreate and unregistered in onDestroy turns the category picker's broadcast into an ad filter
 * screen. The state picker's result is saved under pref_filter_selected.
 */
package com.mivanix.tickets.Act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.Act.Act_ChengePass;
import com.mivanix.tickets.R;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;

/**
 * The main screen: one button into each job. It opens the ads of the category that the category picker
 * broadcasts in filter mode, and keeps the picked state as the default filter.
 */
public class Act_Main extends AppCompatActivity {
    /**
     * Request code that ties the state picker's result to onActivityResult.
     */
    static final int REQUEST_STATE = 22;
    AppPrefs prefs;

    BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without cat_id opens the filter for category "0"; the id is passed on as
            // a string.
            startActivity(new Intent(Act_Main.this, Act_FilterTicket.class)
                    .putExtra(Act_FilterTicket.EXTRA_CAT, String.valueOf(intent.getIntExtra("cat_id", 0))));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppPrefs(this);
        // The direction is set on the decor view before the layout is set; with nothing stored it
        // is rtl.
        new RtlHelper(this).applyDirection(prefs.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
        setContentView(R.layout.act_main);
        // Runs after setContentView, so the buttons it walks over already exist; content() below
        // reads their labels only after this has run.
        new Translator(this, prefs.getInt("pref_language", 1)).applyTo(getWindow().getDecorView().getRootView());
        final AppSettings settings = new AppSettings(prefs.getString("pref_setting", ""));

        open(R.id.main_btn_login, new Intent(this, Act_Login.class));
        open(R.id.main_btn_chengepass, new Intent(this, Act_ChengePass.class));
        // Both the category and send buttons open the category picker; only this one carries
        // requestCode 17.
        open(R.id.main_btn_category, new Intent(this, Act_Select_Cat.class).putExtra("requestCode", 17));
        open(R.id.main_btn_search, new Intent(this, Act_search.class));
        open(R.id.main_btn_fav, new Intent(this, Act_FavTicket.class));
        open(R.id.main_btn_myticket, new Intent(this, Act_MyTicket.class));
        open(R.id.main_btn_send, new Intent(this, Act_Select_Cat.class));
        open(R.id.main_btn_about, content(R.id.main_btn_about, settings.getValue("str_about_content", "")));
        open(R.id.main_btn_tools, content(R.id.main_btn_tools, settings.getValue("str_tools_content", "")));
        findViewById(R.id.main_btn_state).setOnClickListener(
                v -> startActivityForResult(new Intent(this, Act_Select_State.class), REQUEST_STATE));

        IntentFilter filter = new IntentFilter("action_filter_actmain");
        // From API 33 a runtime receiver must state whether it is exported; this one takes
        // broadcasts only from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(filterReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(filterReceiver, filter);
    }

    private void open(int buttonId, Intent intent) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(intent));
    }

    private Intent content(int buttonId, String html) {
        return new Intent(this, Act_ShowContent.class)
                .putExtra(Act_ShowContent.EXTRA_TITLE, ((Button) findViewById(buttonId)).getText().toString())
                .putExtra(Act_ShowContent.EXTRA_PREFIX, html);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves the stored filter as it was.
        if (requestCode == REQUEST_STATE && resultCode == RESULT_OK)
            prefs.putString("pref_filter_selected", data.getStringExtra("state"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(filterReceiver);
        super.onDestroy();
    }
}

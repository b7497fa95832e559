/*
 * Shows the favourite tickets saved in preferences as a vertical list, under a top bar with a back
 * button. onCreate builds the preferences, colour settings and translator, then inflates the
 * layout and runs initViews, setListeners and applyColors in that order, because the last two use
 * views that initViews finds. onResume rereads the favourites every time the screen comes to the
 * front and installs a fresh adapter. It shows the empty-list text when nothing is stored.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapter.TicketAdapter;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.models.Ticket;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Act_FavTicket extends AppCompatActivity {
    Context context;
    AppPrefs prefs;
    AppSettings settings;
    Translator translator;
    RecyclerView ticketList;
    LinearLayoutManager layoutManager;
    TicketAdapter adapter;
    TextView alarmText;
    // top bar views
    TextView backText, backIcon, addTicketsText, addTicketsIcon;
    LinearLayout backLayout;

    Typeface font, iconFont;
    List<Ticket> tickets = new ArrayList<>();

    /**
     * Finds and styles the bar, list and empty-text views. It reads settings for the background
     * colour, so it must run after onCreate has built settings.
     */
    private void initViews(){


        font = AppPrefs.getFont(context);
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        addTicketsText = (TextView) findViewById(R.id.bar_txt_addtikets);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        addTicketsIcon = (TextView) findViewById(R.id.bar_img_addtikets);
        backIcon = (TextView) findViewById(R.id.bar_img_back);

        addTicketsText.setTypeface(font);
        backText.setTypeface(font);
        addTicketsIcon.setTypeface(iconFont);
        addTicketsIcon.setText(getResources().getString(R.string.font_awesome_plus));
        // The add icon is hidden, and the bar's add-text slot carries the favourites title
        // instead.
        addTicketsIcon.setVisibility(View.GONE);
        addTicketsText.setText(context.getResources().getString(R.string.frg_pfile_fav));
        backIcon.setTypeface(iconFont);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        RtlHelper rtl_helper = new RtlHelper(this);
        // Chooses the back glyph by layout direction: the plain back glyph for right-to-left and
        // the _ltr variant otherwise. This replaces the text set just above.
        if (rtl_helper.isRtl())
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        else
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));

        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);



        ticketList = findViewById(R.id.myticket_lstview);
        ticketList.addItemDecoration(new SpacingItemDecoration(16, 16, 16, 16));
        ticketList.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows attached so that short scrolls do not rebind them.
        ticketList.setItemViewCacheSize(20);
        ticketList.setDrawingCacheEnabled(true);
        ticketList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        ticketList.setLayoutManager(layoutManager);



        alarmText = findViewById(R.id.myticket_txtalarm);
        alarmText.setTypeface(font);
        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_drawer_layout);
        // Settings hold colours as bare hex digits, so "#" is prepended before parsing. A value
        // that Color.parseColor cannot read throws IllegalArgumentException.
        int bgcolor = Color.parseColor("#" + settings.getColor(AppSettings.CLR_MAIN_BG));
        main_layout.setBackgroundColor(bgcolor);


    }

    private void  setListeners(){

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds the whole list from the JSON text in "pref_info_fav". When the preference is
     * absent, "" is handed to Ticket.fromJsonList.
     */
    private void loadTickets(){

        try {
            tickets = Ticket.fromJsonList(prefs.getString("pref_info_fav", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (tickets.size() == 0) {
            alarmText.setVisibility(View.VISIBLE);
        } else {
            alarmText.setVisibility(View.GONE);
        }

        // A new adapter is built on every call, so the rows always come from the list that was
        // just parsed.
        adapter = new TicketAdapter(context, R.layout.cell_adp_favticket, tickets);
        ticketList.setAdapter(adapter);

    }

    private void applyColors() {
        RelativeLayout rl_appbar = (RelativeLayout) findViewById(R.id.bar);
        rl_appbar.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        addTicketsText.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        addTicketsIcon.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        backText.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        backIcon.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK opens Act_MyTicket; any other code or result does
        // nothing beyond the super call.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Intent addTicket = new Intent(this, Act_MyTicket.class);
                startActivity(addTicket);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new AppPrefs(context);
        // The inline JSON supplies the default colours and strings used when "pref_setting" has
        // never been saved.
        settings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        translator = new Translator(context, prefs.getInt("pref_language", -1));
        // Colouring the status bar needs API 21. Older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            window.setStatusBarColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        }
        setContentView(R.layout.act_myticket);
        initViews();
        setListeners();
        applyColors();
        // Runs after the views are inflated and filled, so it reaches the whole view tree.
        translator.applyTo(getWindow().getDecorView().getRootView());
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate picks up favourites that were added or removed
        // while another screen was on top.
        loadTickets();

        super.onResume();
    }
}

/*
 * Shows the logged-in customer's tickets in a vertical RecyclerView and reloads them from the
 * server each time the screen resumes. onCreate sets up prefs, AppSettings, RtlHelper and the
 * Translator before inflating the layout, because initViews, setListeners and applyColors all read
 * them. onResume calls refresh, which takes the user id from the stored login JSON, binds a new
 * adapter over a new list and calls loadTickets. That request's callback fills the shared list,
 * stops the progress views and shows or hides the empty-list text.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.Module_Register.models.CustomerInfo;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.MyTicketAdapter;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.api.TicketParser;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.models.Ticket;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ticket List of current user
 */

public class Act_MyTicket extends AppCompatActivity {
    RecyclerView ticketList;

    RtlHelper rtlHelper;
    Typeface textTypeface;
    Typeface iconTypeface;
    TextView addTicketText;
    TextView backText;
    TextView addTicketIcon;
    TextView backIcon;
    LinearLayout addTicketLayout;
    LinearLayout backLayout;
    Context context;
    Translator translator;
    LinearLayoutManager layoutManager;
    TextView alarmText;
    private Snackbar loadingSnackbar;
    ProgressView progressView;
    //AppSettings
    AppPrefs prefs;
    AppSettings appSettings;
    /**
     * Shared by the adapter and the request callback. refresh() swaps in a new ArrayList and
     * builds the adapter on that same instance, so the callback's clear/addAll changes exactly
     * what is displayed.
     */
    List<Ticket> tickets = new ArrayList<>();
    MyTicketAdapter adapter;
    /**
     * Starts as "-2"; refresh() overwrites it from the stored login, and loadTickets is only
     * reached after that parse succeeds.
     */
    private String userId = "-2";

    private void initViews() {
        // Needs context, translator, rtlHelper and appSettings, which onCreate assigns before
        // calling this method.
        textTypeface = AppPrefs.getFont(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        addTicketText = (TextView) findViewById(R.id.bar_txt_addtikets);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        addTicketIcon = (TextView) findViewById(R.id.bar_img_addtikets);
        backIcon = (TextView) findViewById(R.id.bar_img_back);

        addTicketText.setTypeface(textTypeface);
        // The add-ticket label serves as the bar title and shows the translated frg_pfile_myticket
        // string, while its plus icon is hidden below.
        addTicketText.setText(translator.translate(getResources().getString(R.string.frg_pfile_myticket)));
        backText.setTypeface(textTypeface);

        addTicketIcon.setTypeface(iconTypeface);
        addTicketIcon.setText(getResources().getString(R.string.font_awesome_plus));
        addTicketIcon.setVisibility(View.GONE);


        backIcon.setTypeface(iconTypeface);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        // بر حسب راست چین بودن یا نبودن زبان متن لوگو تغییر میکند
        if (rtlHelper.isRtl())
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        else
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));

        backLayout = findViewById(R.id.bar_rl_back);
        addTicketLayout = findViewById(R.id.bar_ln_addtikets);

        ticketList = findViewById(R.id.myticket_lstview);
        // Applies 16 of spacing on each of the four sides of every item.
        ticketList.addItemDecoration(new SpacingItemDecoration(16, 16, 16, 16));
        ticketList.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views cached before they are recycled.
        ticketList.setItemViewCacheSize(20);
        ticketList.setDrawingCacheEnabled(true);
        ticketList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        ticketList.setLayoutManager(layoutManager);


        alarmText = (TextView) findViewById(R.id.myticket_txtalarm);
        alarmText.setTypeface(textTypeface);

        progressView = (ProgressView) findViewById(R.id.myticket_pview);

        //page back ground main
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_drawer_layout);
        // Stored colours are hex digits without '#', so "ffffff" becomes "#ffffff". A malformed
        // value makes parseColor throw IllegalArgumentException.
        mainLayout.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_MAIN_BG)));


    }

    /**
     * Replaces the contents of the current list with the fetched tickets, so an answer to an
     * earlier refresh() that arrives late adds no duplicate entries.
     */
    private void loadTickets() {
        loadingSnackbar = Snackbar.make(findViewById(R.id.main_drawer_layout),
                getResources().getString(R.string.loading), Snackbar.LENGTH_SHORT);

        // Reaches into the snackbar's own text view so it gets the app font and translation like
        // the rest of the screen.
        View view = loadingSnackbar.getView();
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTypeface(textTypeface);
        translator.applyTo(tv);
        // setTextAlignment exists only from API 17. Older devices centre the text with gravity
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        else
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingSnackbar.show();

        ApiRequest request = new ApiRequest(context, ApiUrls.myTicketsUrl(userId), false);
        request.callback = new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(String response, int statusCode) {
                // The snackbar and spinner are cleared before parsing, so they disappear even when
                // parsing throws.
                Act_MyTicket.this.loadingSnackbar.dismiss();
                progressView.stop();

                try {

                    // Parsing into temp first means a parse exception leaves the displayed list as
                    // it was and only shows the server-error toast.
                    List<Ticket> temp = TicketParser.parseTickets(response);
                    tickets.clear();
                    tickets.addAll(temp);
                    // Notify the adapter to show the new content
                    adapter.notifyDataSetChanged();

                    // An empty result shows alarmText, and any non-empty result hides it again.
                    if (tickets.size() == 0) {
                        alarmText.setVisibility(View.VISIBLE);
                    } else {
                        alarmText.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception error, int statusCode) {
                progressView.stop();
                // Connection failures clear the same indicators as a response does but show the
                // connection-error message instead.
                loadingSnackbar.dismiss();
                Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();

            }
        };

        request.execute();


    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only closes this activity; nothing is returned to the caller.
                finish();
            }
        });

        addTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    private void refresh() {
        // A new list on every call; the old adapter and its list are dropped when the new adapter
        // is set below.
        tickets = new ArrayList<>();

        try {
            // With no stored login the default "" is not valid JSON, so JSONException is thrown
            // and the screen shows a toast and closes without making a request.
            CustomerInfo customerInfo = new CustomerInfo(new JSONObject(prefs.getString("pref_info_login", "")));
            userId = String.valueOf(customerInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, translator.translate(getResources().getString(R.string.invalid_id_user)), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        adapter = new MyTicketAdapter(context, R.layout.cell_adp_myticket, tickets);
        ticketList.setAdapter(adapter);

        // Indicate we're currently loading for this state
        progressView.start();

        loadTickets();
    }

    private void applyColors() {
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.bar);

        // The bar background, the status bar in onCreate, and the text colours of all four bar
        // views share the CLR_ACT_* keys.
        topBar.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_BG)));
        addTicketText.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        addTicketIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        backText.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        backIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so rotation never recreates the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = Act_MyTicket.this;

        prefs = new AppPrefs(context);
        rtlHelper = new RtlHelper(context);
        // When "pref_setting" is absent, this built-in JSON supplies the colours, for example
        // clr_act_bg "ce3b3c" for the bar and status bar.
        appSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));


        // Uses language 1 when "pref_language" is unset.
        translator = new Translator(Act_MyTicket.this, prefs.getInt("pref_language", 1));

        // Status bar colouring needs API 21. Earlier versions keep the system colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_BG)));
        }

        setContentView(R.layout.act_myticket);
        // Translates the whole inflated view tree before initViews sets its own texts, which are
        // translated separately.
        translator.applyTo(Act_MyTicket.this.getWindow().getDecorView().getRootView());

        initViews();
        setListeners();
        applyColors();
    }

    @Override
    protected void onResume() {
        // Runs on the first resume after onCreate and on every return to the screen, so the list
        // is always refetched.
        refresh();
        super.onResume();
    }
}

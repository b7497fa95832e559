/*
 * Screen that lists the rows of the local state table and returns the chosen state's name to the
 * caller. It reuses the category selection layout. loadStates loads the rows into the adapter, and
 * a tap sets RESULT_OK with a "state" extra on the launching intent and closes. Tapping the first
 * row returns an empty string instead of a name. The back bar calls the default onBackPressed, so
 * leaving that way sets no result from this class.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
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
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapter.StateAdapter;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mivanix.tickets.states.State;
import com.mivanix.tickets.states.StateDatabase;

import java.util.ArrayList;
import java.util.List;

public class Act_Select_State extends AppCompatActivity {

    // Views
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    LinearLayout backLayout;
    TextView titleText;
    TextView backText;
    TextView backIcon;

    // Adapter
    StateAdapter stateAdapter;

    // Data
    List<State> states = new ArrayList<>();

    // Helpers
    com.mr2app.multilan.Translator translator;
    AppPrefs prefs;
    AppSettings appSettings;
    Typeface appTypeface;
    Typeface iconTypeface;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;
        prefs = new AppPrefs(context);
        appSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_BG)));
        }

        // Shares the category screen's layout, so the list and bar views are found under the same
        // ids.
        setContentView(R.layout.act_select_cat);

        translator = new com.mr2app.multilan.Translator(this, prefs.getInt("pref_language", 1));
        // Translation runs before initViews fills the texts, which is why the title below is
        // translated explicitly.
        translator.applyTo(getWindow().getDecorView().getRootView());

        // initViews uses the translator and settings set up above, and the later steps need its
        // views.
        initViews();
        loadStates();
        setupListeners();
        applyColors();
    }

    private void initViews() {
        appTypeface = AppPrefs.getFont(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        titleText = findViewById(R.id.bar_txt_title);
        backText = findViewById(R.id.bar_txt_back);
        backIcon = findViewById(R.id.bar_img_back);

        titleText.setTypeface(appTypeface);
        // Joins the translated select label and the translated KEY_SELECTED_STATE setting,
        // defaulting to an empty string, with a space between them.
        titleText.setText(String.format("%s %s",
                translator.translate(context.getResources().getString(R.string.frg_pfile_select)),
                translator.translate(appSettings.getValue(AppSettings.KEY_SELECTED_STATE, ""))));

        backText.setTypeface(appTypeface);

        backIcon.setTypeface(iconTypeface);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        if (new RtlHelper(this).isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        backLayout = findViewById(R.id.bar_rl_back);

        recyclerView = findViewById(R.id.select_cat_lstview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupListeners() {
        recyclerView.addOnItemTouchListener(new ItemClickListener(context, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 returns an empty state string rather than that row's name.
                if (position == 0) {
                    // The result data is the launching intent itself with the "state" extra added.
                    setResult(RESULT_OK, getIntent().putExtra("state", ""));
                } else {
                    setResult(RESULT_OK, getIntent().putExtra("state", states.get(position).getName()));
                }
                finish();
            }
        }));

        backLayout.setOnClickListener((view) -> onBackPressed());
    }

    private void loadStates() {
        StateDatabase db = new StateDatabase(context);
        db.open();
        states = db.query("");
        db.close();

        // States are shown with the same cell layout as categories.
        stateAdapter = new StateAdapter(context, R.layout.cell_adp_cats, states);
        recyclerView.setAdapter(stateAdapter);
    }

    private void applyColors() {
        RelativeLayout bar = findViewById(R.id.bar);
        bar.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_BG)));

        backText.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        backIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        titleText.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_TEXT)));

        RelativeLayout mainLayout = findViewById(R.id.rl_main);
        mainLayout.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_MAIN_BG)));
    }
}

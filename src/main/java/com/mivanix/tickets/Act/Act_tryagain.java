/*
 * Error screen with two actions: retry, which restarts Act_Splash in a fresh task, and opening the
 * system Wi-Fi settings. onCreate colors the status bar from stored settings, inflates the layout,
 * applies the saved language and sets the app font on the three text views before wiring the
 * clicks.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;

public class Act_tryagain extends AppCompatActivity {
    Typeface textFont;
    AppPrefs prefs;
    AppSettings settings;

    Context context;
    Translator multiLang;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new AppPrefs(context);
        // Settings are parsed from the JSON saved under pref_setting, falling back to the inline
        // default; only the action-bar color is used here.
        settings = new  AppSettings(prefs.getString("pref_setting","{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"ce3b3c\",\n" +
                "\"clr_act_text\":\"ffffff\",\n" +
                "\"clr_tab_bg\":\"f7f7f7\",\n" +
                "\"clr_tab_text\":\"5d5c5b\",\n" +
                "\"clr_pbtn_bg\":\"eaeaea\",\n" +
                "\"clr_pbtn_text\":\"000000\",\n" +
                "\"clr_vip_text\":\"ce3b3c\",\n" +
                "\"clr_sold_text\":\"ce3b3c\",\n" +
                "\"str_tell_fields\":\"\"\n" +
                "}}"));
        multiLang=new Translator(this,prefs.getInt("pref_language",-1));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        }

        setContentView(R.layout.act_tryagain);
        // The translator has to run after setContentView, because it rewrites texts in the
        // inflated view tree.
        multiLang.applyTo(getWindow().getDecorView().getRootView());
        textFont = AppPrefs.getFont(this);
        TextView descriptionText = findViewById(R.id.tryagain_des);
        descriptionText.setTypeface(textFont);
        TextView tryAgainButton = findViewById(R.id.tryagain_try);
        TextView settingsButton = findViewById(R.id.tryagain_setting);
        tryAgainButton.setTypeface(textFont);
        settingsButton.setTypeface(textFont);

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Act_tryagain.this,Act_Splash.class);
                // NEW_TASK combined with CLEAR_TASK removes every activity in the current task,
                // this one included, so the splash screen starts the app over.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Wi-Fi settings screen opens on top of this one; coming back returns here,
                // and the user still has to tap retry.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
    }
}

/*
 * Runs a portrait screen where the user enters an identifier, the current password and a new
 * password typed twice, then sends a change request through ApiRequest. onCreate loads AppSettings
 * from preferences, then calls initViews, setClickListeners and applyColors in that order. The
 * last two use the view fields that initViews fills, and initViews needs appSetting already loaded
 * for the hint colors. The submit listener checks the fields locally and builds the request with
 * PassRequestBuilder. On a reply of "1" it closes the screen and stores the new password under
 * pref_passlogin.
 */
package com.mivanix.tickets.Module_Register.Act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.helper.HintTextProvider;
import com.mivanix.tickets.Module_Register.api.PassRequestBuilder;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.prefs.AppPrefs;

public class Act_ChengePass extends AppCompatActivity {

    Context context;
    /**
     * Preferences wrapper built over the base context in onCreate; the success callbacks write the
     * new password through it.
     */
    AppPrefs prefs;
    /**
     * Theme colors parsed from the stored settings JSON; every color lookup in this class reads
     * it, so it must be set before initViews runs.
     */
    AppSettings appSetting;
    Typeface fontTypeface;
    Typeface iconFontTypeface;

    TextView addTicketsTitle;
    TextView backText;
    TextView addTicketsIcon;
    TextView backIcon;

    Button submitButton;
    AppCompatEditText emailEdit;
    AppCompatEditText oldPassEdit;
    AppCompatEditText newPassEdit;
    AppCompatEditText confirmPassEdit;

    CheckBox showPassCheck;


    LinearLayout backLayout;


    /**
     * Looks up the bar and form views from the layout set in onCreate and applies the app font and
     * icon font to them. It must run after setContentView and after appSetting is assigned,
     * because it calls findViewById and reads CLR_ACT_BG for the hint colors.
     */
    @SuppressLint("WrongViewCast")
    private void initViews() {

        fontTypeface = AppPrefs.getFont(context);
        iconFontTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");


        addTicketsTitle = (TextView) findViewById(R.id.bar_txt_addtikets);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        addTicketsIcon = (TextView) findViewById(R.id.bar_img_addtikets);
        backIcon = (TextView) findViewById(R.id.bar_img_back);


        addTicketsTitle.setTypeface(fontTypeface);
        backText.setTypeface(fontTypeface);
        addTicketsIcon.setTypeface(iconFontTypeface);
        addTicketsIcon.setText(getResources().getString(R.string.font_awesome_lock));
        backIcon.setTypeface(iconFontTypeface);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        RtlHelper rtlHelper=new RtlHelper(this);
        // The back glyph follows layout direction: right-to-left keeps the default back icon,
        // left-to-right switches to the ltr variant, so the arrow points toward the start edge.
        if(rtlHelper.isRtl()){
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        }else{
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }



        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);


        emailEdit = (AppCompatEditText) findViewById(R.id.chengepas_edt_mail);
        emailEdit.setTypeface(fontTypeface);
        TextInputLayout mailLayout = (TextInputLayout) findViewById(R.id.chengepas_input_layout_mail);
        mailLayout.setTypeface(fontTypeface);
        // The label above the first field comes from the stored login type rather than the layout,
        // so it can name whatever identifier the login uses.
        HintTextProvider htp = new HintTextProvider(AppPrefs.getLoginType(context));
        mailLayout.setHint(htp.getHint(this));
        // Color.parseColor needs a six or eight digit hex string after "#", so a stored value like
        // "ce3b3c" becomes "#ce3b3c", an opaque 0xFFCE3B3C; any other format makes it throw
        // IllegalArgumentException and stops onCreate.
        setHintColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG)), mailLayout);


        oldPassEdit = (AppCompatEditText) findViewById(R.id.chengepas_edt_pasold);
        oldPassEdit.setTypeface(fontTypeface);
        TextInputLayout oldPassLayout = (TextInputLayout) findViewById(R.id.chengepas_input_layout_pasold);
        oldPassLayout.setTypeface(fontTypeface);
        setHintColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG)), oldPassLayout);


        newPassEdit = (AppCompatEditText) findViewById(R.id.chengepas_edt_pasnew);
        newPassEdit.setTypeface(fontTypeface);
        TextInputLayout newPassLayout = (TextInputLayout) findViewById(R.id.chengepas_input_layout_pasnew);
        newPassLayout.setTypeface(fontTypeface);
        setHintColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG)), newPassLayout);


        confirmPassEdit = (AppCompatEditText) findViewById(R.id.chengepas_edt_pasnew2);
        confirmPassEdit.setTypeface(fontTypeface);
        TextInputLayout confirmPassLayout = (TextInputLayout) findViewById(R.id.chengepas_input_layout_pasnew2);
        confirmPassLayout.setTypeface(fontTypeface);
        setHintColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG)), confirmPassLayout);


        submitButton = (Button) findViewById(R.id.chengepas_btn_chengepas);
        submitButton.setTypeface(fontTypeface);


        showPassCheck = (CheckBox) findViewById(R.id.chengepas_ch_showpas);
        showPassCheck.setTypeface(fontTypeface);


    }

    /**
     * Wires the back bar, the submit button and the show-password checkbox; it uses the fields
     * assigned in initViews, so it must run after it.
     */
    private void setClickListeners() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and only the first failure shows a toast, so with the
                // first field filled and the current password empty, only the current-password
                // message appears. The comparisons are exact and untrimmed, so a field holding
                // only spaces passes the empty check.
                if (emailEdit.getText().toString().equals("")) {
                    Toast.makeText(Act_ChengePass.this, "شماره همراه را وارد نمائید", Toast.LENGTH_SHORT).show();
                } else if (oldPassEdit.getText().toString().equals("")) {
                    Toast.makeText(Act_ChengePass.this, "رمز عبور فعلی را وارد کنید", Toast.LENGTH_SHORT).show();
                } else if (newPassEdit.getText().toString().equals("")) {
                    Toast.makeText(Act_ChengePass.this, "رمز جدید را وارد کنید", Toast.LENGTH_SHORT).show();
                } else if (!newPassEdit.getText().toString().equals(confirmPassEdit.getText().toString())) {
                    Toast.makeText(Act_ChengePass.this, "رمز جدید و تکرار رمز جدید باید یکی باشد", Toast.LENGTH_SHORT).show();
                } else {
                    // The third argument true asks ApiRequest for the loader variant; the callback
                    // implements both plain and loader methods, so it works whichever pair
                    // ApiRequest calls.
                    ApiRequest task = new ApiRequest(Act_ChengePass.this
                            , PassRequestBuilder.changePassword(emailEdit.getText().toString(),
                            oldPassEdit.getText().toString(), newPassEdit.getText().toString())
                            ,true);
                    task.callback = new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(String response, int status)
                        {
                            // The reply is trimmed first, so a body like " 1\n" still matches "1".
                            // In this plain path any reply other than "-1" or "1" shows nothing.
                            if (response.trim().equals("-1")) {
                                Toast.makeText(Act_ChengePass.this, "رمز عبور فعلی صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                            } else if (response.trim().equals("1")) {
                                Toast.makeText(Act_ChengePass.this, "تغییر رمز عبور با موفقیت", Toast.LENGTH_SHORT).show();
                                // finish only asks the activity to close, so newPassEdit can still
                                // be read on the next line when the password is saved.
                                Act_ChengePass.this.finish();
                                prefs.putString("pref_passlogin", newPassEdit.getText().toString());
                            }
                        }

                        @Override
                        public void onFailure(Exception e, int status)
                        {
                            Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        @Override
                        public void onFailureWithLoader(Exception e, int status, LoadingDialog dialog)
                        {
                            // The loading dialog is dismissed before the error toast so it does
                            // not stay on screen after the request fails.
                            dialog.dismiss();
                            Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponseWithLoader(String response, int status, LoadingDialog dialog)
                        {

                            // Unlike the plain onResponse, this path also reports any reply other
                            // than "-1" or "1" as a server error. The try block turns an exception
                            // in handling the reply, such as a null response on trim, into the
                            // same server-error toast.
                            dialog.dismiss();
                            try
                            {
                                if (response.trim().equals("-1"))
                                {
                                    Toast.makeText(Act_ChengePass.this, "رمز عبور فعلی صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                                } else if (response.trim().equals("1"))
                                {
                                    Toast.makeText(Act_ChengePass.this, "رمز عبور با موفقیت تغییر داده شد.", Toast.LENGTH_SHORT).show();
                                    Act_ChengePass.this.finish();
                                    prefs.putString("pref_passlogin", newPassEdit.getText().toString());
                                } else
                                {
                                    Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e)
                            {
                                Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                        }


                    };
                    task.execute();
                }
            }
        });


        // Switches all three password fields together between visible and masked input; the first
        // field is not touched.
        showPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    oldPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // Masking needs the text class combined with the password variation, which
                    // hides the typed characters.
                    oldPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type resets the typeface, so apply it again
                oldPassEdit.setTypeface(fontTypeface);
                newPassEdit.setTypeface(fontTypeface);
                confirmPassEdit.setTypeface(fontTypeface);

            }
        });


    }

    /**
     * Paints the bar, button, checkbox and field underlines with the action colors from
     * appSetting. It reads the view fields, so it must run after initViews. RestrictedApi is
     * suppressed because setSupportBackgroundTintList belongs to AppCompat's restricted API.
     */
    @SuppressLint("RestrictedApi")
    private void applyColors() {

        final RelativeLayout bar = (RelativeLayout) findViewById(R.id.bar);
        bar.setBackgroundColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG)));
        addTicketsTitle.setTextColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_TEXT)));
        addTicketsIcon.setTextColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_TEXT)));
        backText.setTextColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_TEXT)));
        backIcon.setTextColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_TEXT)));
        submitButton.setBackgroundColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG)));
        submitButton.setTextColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_TEXT)));
       // setButtonTintList exists on CheckBox only from Lollipop (API 21), so older devices tint
       // through CompoundButtonCompat instead.
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CompoundButtonCompat.setButtonTintList(showPassCheck, ColorStateList.valueOf(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG))));
            } else {
             showPassCheck.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG))));
        }
        emailEdit.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG))));
        oldPassEdit.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG))));
        newPassEdit.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG))));
        confirmPassEdit.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG))));
    }

    /**
     * Wraps one color in a single-state ColorStateList, so the layout's default hint shows that
     * color in every view state.
     */
    private void setHintColor(int color, TextInputLayout layout) {
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        layout.setDefaultHintTextColor(colorStateList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_chengepass);



        // The base context is kept for AppPrefs and font lookups made later in initViews.
        context = getBaseContext();
        prefs = new AppPrefs(context);
        // Built-in default settings are used when none have been stored yet
        appSetting = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n" +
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

        // Status bar coloring needs API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set or
        // setStatusBarColor has no visible effect. It reuses the action background color, so with
        // the default settings the bar and the status bar share "#ce3b3c".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSetting.getColor(AppSettings.CLR_ACT_BG)));
        }


        // Order matters here: initViews fills the fields, which setClickListeners and applyColors
        // then read; changing the order would hit null views.
        initViews();
        setClickListeners();
        applyColors();

    }

}

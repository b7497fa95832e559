/*
 * Drives the login, forgot-password, register, custom register and change-password screens against
 * the local Node server that AppTest starts. Each screen's validation toasts are checked in the
 * order it tests its fields, and then what a success stores in AppPrefs. Screens are opened from
 * Act_Main after loading the config, so the settings and register form they read come from the
 * server. The F-register flag picks which login and register flow is used, and each test waits for
 * the server's real reply.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.tickets.Act.Act_Login;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Register;
import com.mivanix.tickets.Act.Act_Webview;
import com.mivanix.tickets.Module_Register.Act.Act_ChengePass;
import com.mivanix.tickets.Module_Register.Act.Act_CoustomRegister;
import com.mivanix.tickets.Module_Register.models.CustomerInfo;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.features.FeatureFlags;
import com.mivanix.tickets.prefs.AppPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class AccountTest extends AppTest {
    /**
     * Static so that forgot can hand the dialog it opened to the test for the isShowing checks
     * that follow.
     */
    static Dialog dialog;

    static <T extends Activity> T open(int button, Class<T> type) {
        // Loading the config first stores the settings the screens read, such as the rule text and
        // the register form.
        loadConfig();
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        main.findViewById(button).performClick();
        // The click only records the started intent; next builds the target activity from it.
        return next(main, type);
    }

    static Act_Login login(boolean customerApi) throws Exception {
        Act_Login a = open(R.id.main_btn_login, Act_Login.class);
        // Loaded after the screen is built, so the screen must read the flag when its buttons are
        // clicked. AppTest's @Before clears the flags again before each test.
        FeatureFlags.load(new JSONObject().put("F-register", customerApi));
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the toast that follows (null when the screen closes without one). */
    static String tap(Activity a, View v) {
        // Reset first, so a toast from an earlier tap can neither end the wait nor be returned.
        ShadowToast.reset();
        v.performClick();
        // Runs the main looper for up to AppTest's ten-second limit, until the server's reply
        // produces a toast or closes the screen.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || a.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    static String tap(Activity a, int id) {
        return tap(a, a.findViewById(id));
    }

    static String str(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    static JSONObject stored(Activity a) throws Exception {
        // pref_info_login holds the login reply as JSON text; an empty value makes the parse throw
        // and fails the test.
        return new JSONObject(new AppPrefs(a).getString("pref_info_login", ""));
    }

    @Test
    public void logInChecksFieldsAndStoresTheLogin() throws Exception {
        Act_Login a = login(false);
        screenshot(a, "login");
        // The username is checked first, then the password. Only with both filled does the reply
        // for password "9" come back, and it leaves the screen open.
        assertEquals(str(R.string.act_login_edt_username_isnull), tap(a, R.id.act_login_btn_login));
        type(a, R.id.act_login_edt_mail, "ali");
        assertEquals(str(R.string.act_login_edt_pas_isnull), tap(a, R.id.act_login_btn_login));
        type(a, R.id.act_login_edt_pas, "9");
        assertEquals(str(R.string.act_login_str_ResultApi_0), tap(a, R.id.act_login_btn_login));
        assertFalse(a.isFinishing());
        EditText pass = a.findViewById(R.id.act_login_edt_pas);
        // Each click of the show-password box switches the field between plain text and the
        // password transformation.
        a.findViewById(R.id.act_login_ch_showpas).performClick();
        assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.findViewById(R.id.act_login_ch_showpas).performClick();
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(a, R.id.act_login_edt_pas, "1234");
        assertEquals(str(R.string.act_login_str_ResultApi_1), tap(a, R.id.act_login_btn_login));
        assertTrue(a.isFinishing());
        // A successful login stores the whole reply, and also the password and the username under
        // their own keys.
        assertEquals("ali", stored(a).getJSONObject("customer").getString("username"));
        assertEquals(1, new CustomerInfo(stored(a)).getId());
        assertEquals("1234", new AppPrefs(a).getString("pref_passlogin", ""));
        assertEquals("ali", new AppPrefs(a).getString("pref_userlogin", ""));
        // A second login screen is opened to check that the bar's back button finishes it.
        Act_Login b = login(false);
        b.findViewById(R.id.bar_rl_back).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void customerLogInGivesEachCode() throws Exception {
        Act_Login a = login(true);
        // With the customer flow each case gets its own toast: an unknown number, then a known
        // number with a wrong password, then the right password.
        type(a, R.id.act_login_edt_mail, "09120000000");
        type(a, R.id.act_login_edt_pas, "9");
        assertEquals(str(R.string.alarm_async_LoginCustomer_ivalid_user), tap(a, R.id.act_login_btn_login));
        type(a, R.id.act_login_edt_mail, "09121111111");
        assertEquals(str(R.string.alarm_async_LoginCustomer_invalid_pass), tap(a, R.id.act_login_btn_login));
        type(a, R.id.act_login_edt_pas, "1234");
        assertEquals(str(R.string.alarm_async_LoginCustomer_valid_user), tap(a, R.id.act_login_btn_login));
        assertTrue(a.isFinishing());
        CustomerInfo user = new CustomerInfo(stored(a));
        assertEquals(1, user.getId());
        // The customer reply carries a token, and the stored login is the number as typed.
        assertFalse(user.getToken().isEmpty());
        assertEquals("09121111111", new AppPrefs(a).getString("pref_userlogin", ""));
    }

    static String forgot(Act_Login a, String login) {
        a.findViewById(R.id.act_login_txt_forgetpas).performClick();
        // The forgot link shows an input dialog, and ShadowDialog.getLatestDialog returns that
        // one.
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_edt)).setText(login);
        return tap(a, dialog.findViewById(R.id.dialog_input_btn));
    }

    @Test
    public void forgotPasswordBySmsAndByMail() throws Exception {
        Act_Login a = login(false);
        // A refused request keeps the dialog open for another try, and a sent one closes it. The
        // first pair uses mobile numbers; the second pair runs after the form's login type is
        // changed.
        assertEquals("این شماره موبایل ثبت نشده است", forgot(a, "09120000000"));
        assertTrue(dialog.isShowing());
        screenshot(dialog.getWindow(), "forgot");
        assertEquals("رمز عبور پیامک شد.", forgot(a, "09122222222"));
        assertFalse(dialog.isShowing());
        // login_type 0 in the stored register form switches the forgot request to the username and
        // mail case, as the next two toasts show.
        new AppPrefs(a).putString("pref_register_frm", "{\"login_type\":0}");
        assertEquals("نام کاربری صحیح نمی باشد", forgot(a, "nobody"));
        assertTrue(dialog.isShowing());
        assertEquals("ایمیل خود را بررسی نمائید", forgot(a, "ali@example.com"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void registerChecksEachFieldAndTheRules() throws Exception {
        Act_Login a = login(false);
        a.findViewById(R.id.act_login_txt_txtregister).performClick();
        Act_Register r = next(a, Act_Register.class);
        screenshot(r, "register");
        int button = R.id.act_register_btn_register;
        // Each tap reports only the first failing check, in this order: username, email, email
        // format, password, repeat, match, rule tick, then the server's duplicate check.
        assertEquals(str(R.string.act_register_edt_user_isnull), tap(r, button));
        type(r, R.id.act_register_edt_username, "ali");
        assertEquals(str(R.string.act_register_edt_email_isnull), tap(r, button));
        type(r, R.id.act_register_edt_mail, "nima");
        assertEquals("ایمیل صحیح نمی باشد.", tap(r, button));
        type(r, R.id.act_register_edt_mail, "nima@example.com");
        assertEquals(str(R.string.act_register_edt_pas_isnull), tap(r, button));
        type(r, R.id.act_register_edt_pas, "55");
        assertEquals(str(R.string.act_register_edt_pas2_isnull), tap(r, button));
        type(r, R.id.act_register_edt_pas2, "56");
        assertEquals(str(R.string.act_register_edt_compare_pass), tap(r, button));
        type(r, R.id.act_register_edt_pas2, "55");
        // The expected rule toast is the template with "#" replaced by the rule text from the
        // server's settings.
        String rules = str(R.string.alert_send_tickets_str_txtrule).replace("#", "آگهی باید درست و قانونی باشد و کالای ممنوع آگهی نشود.");
        assertEquals(rules, tap(r, button));
        ImageView box = r.findViewById(R.id.act_register_icrule);
        // The drawable's constant state tells ticked from unticked. Two clicks bring back the
        // unticked box, so the rule check fails again.
        Object blank = box.getDrawable().getConstantState();
        box.performClick();
        assertSame(r.getDrawable(R.drawable.ic_check_box_black_24dp).getConstantState(), box.getDrawable().getConstantState());
        box.performClick();
        assertSame(blank, box.getDrawable().getConstantState());
        assertEquals(rules, tap(r, button));
        box.performClick();
        // With the rule ticked the request reaches the server, which refuses the existing user
        // "ali"; changing to "nima" then succeeds.
        assertEquals("این نام کاربری یا ایمیل قبلا ثبت شده است", tap(r, button));
        r.findViewById(R.id.act_register_txtrule).performClick();
        assertEquals(ApiUrls.toFullUrl("rules"), next(r, Act_Webview.class).getIntent().getStringExtra(Act_Webview.EXTRA_URL));
        type(r, R.id.act_register_edt_username, "nima");
        assertEquals(str(R.string.act_register_str_ResultApi_1), tap(r, button));
        // The register screen finishes with result code 9002, and the login screen finishes when
        // it receives that code.
        assertEquals(9002, shadowOf(r).getResultCode());
        assertEquals("nima", stored(r).getJSONObject("customer").getString("username"));
        shadowOf(a).receiveResult(r.getIntent(), 9002, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerWithTheRulesOffNeedsNoTick() throws Exception {
        Act_Login a = login(false);
        AppPrefs prefs = new AppPrefs(a);
        // The rule switch is edited straight into the stored settings after loadConfig, so the
        // register screen built next reads "0", hides the rule row and needs no tick.
        JSONObject settings = new JSONObject(prefs.getString("pref_setting", ""));
        settings.getJSONObject("app_setting").put("rule_enabled", "0");
        prefs.putString("pref_setting", settings.toString());
        a.findViewById(R.id.act_login_txt_txtregister).performClick();
        Act_Register r = next(a, Act_Register.class);
        assertEquals(View.GONE, r.findViewById(R.id.act_register_rlrule).getVisibility());
        type(r, R.id.act_register_edt_username, "omid");
        type(r, R.id.act_register_edt_mail, "omid@example.com");
        type(r, R.id.act_register_edt_pas, "1");
        type(r, R.id.act_register_edt_pas2, "1");
        assertEquals(str(R.string.act_register_str_ResultApi_1), tap(r, R.id.act_register_btn_register));
    }

    @Test
    public void customRegisterAsksForTheFormsLogin() throws Exception {
        Act_Login a = login(true);
        a.findViewById(R.id.act_login_txt_txtregister).performClick();
        Act_CoustomRegister c = next(a, Act_CoustomRegister.class);
        screenshot(c, "custom_register");
        // Under the customer flow the register link opens Act_CoustomRegister, and its login hint
        // is checked against the expected text.
        assertEquals("شماره همراه", ((EditText) c.findViewById(R.id.coustom_register_edt_login)).getHint().toString());
        type(c, R.id.coustom_register_edt_login, "09121111111");
        type(c, R.id.coustom_register_edt_pas, "55");
        // A number that is already registered is refused. A new one stores a token and the
        // username at the top level of the stored JSON, unlike the plain register, and returns
        // 9002.
        assertEquals("این کاربر قبلا ثبت شده است", tap(c, R.id.coustom_register_btn_register));
        type(c, R.id.coustom_register_edt_login, "09125555555");
        tap(c, R.id.coustom_register_btn_register);
        assertEquals(9002, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
        assertFalse(new CustomerInfo(stored(c)).getToken().isEmpty());
        assertEquals("09125555555", stored(c).getString("username"));
        shadowOf(a).receiveResult(c.getIntent(), 9002, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void changePasswordChecksFieldsAndTheCurrentPassword() throws Exception {
        Act_ChengePass c = open(R.id.main_btn_chengepass, Act_ChengePass.class);
        screenshot(c, "change_pass");
        int button = R.id.chengepas_btn_chengepas;
        // The number, the current password, the new password and its repeat are checked in that
        // order. Only then does the server refuse a wrong current password, keeping the screen
        // open.
        assertEquals("شماره همراه را وارد نمائید", tap(c, button));
        type(c, R.id.chengepas_edt_mail, "09123333333");
        assertEquals("رمز عبور فعلی را وارد کنید", tap(c, button));
        type(c, R.id.chengepas_edt_pasold, "9");
        assertEquals("رمز جدید را وارد کنید", tap(c, button));
        type(c, R.id.chengepas_edt_pasnew, "4321");
        assertEquals("رمز جدید و تکرار رمز جدید باید یکی باشد", tap(c, button));
        type(c, R.id.chengepas_edt_pasnew2, "4321");
        assertEquals("رمز عبور فعلی صحیح نمی باشد", tap(c, button));
        assertFalse(c.isFinishing());
        type(c, R.id.chengepas_edt_pasold, "1234");
        assertEquals("رمز عبور با موفقیت تغییر داده شد.", tap(c, button));
        assertTrue(c.isFinishing());
        // On success the new password replaces the stored one.
        assertEquals("4321", new AppPrefs(c).getString("pref_passlogin", ""));
    }
}

/*
 * Drives the screens for upgrading a user's own ads under Robolectric: the list of own ads, ladder
 * and extension orders, the payment choice, paying through the market billing screen, and the
 * in-app web page. Each test loads the config and logs in through the base class, then opens
 * Act_OrderAds from the list or builds it directly from an ad's JSON. Dialog fragments are found
 * as the newest fragment of the order screen, while the payment choice is a plain Dialog found
 * through ShadowDialog. Tests that stop the server or clear BillingHelper.signedIn restore them in
 * finally blocks.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_MyTicket;
import com.mivanix.tickets.Act.Act_OrderAds;
import com.mivanix.tickets.Act.Act_PayMarket;
import com.mivanix.tickets.Act.Act_Register;
import com.mivanix.tickets.Act.Act_Webview;
import com.mivanix.tickets.Custom.PaymentChoiceDialog;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.billing.BillingHelper;
import com.mivanix.tickets.dialogs.ExtensionDialog;
import com.mivanix.tickets.dialogs.ExtensionPurchaseDialog;
import com.mivanix.tickets.features.FeatureFlags;
import com.mivanix.tickets.prefs.AppPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class OrdersTest extends AppTest {
    static Act_MyTicket myAds() {
        // No config is loaded here; callers load it first.
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        main.findViewById(R.id.main_btn_myticket).performClick();
        return next(main, Act_MyTicket.class);
    }

    /** Opens the upgrade screen of the logged-in user's ad at that place of the list, after its re-login. */
    static Act_OrderAds upgrade(int pos) {
        Act_MyTicket my = myAds();
        RecyclerView list = my.findViewById(R.id.myticket_lstview);
        // The rows come from a request, so the holder exists only once the list has loaded.
        idleUntil(() -> list.findViewHolderForAdapterPosition(pos) != null);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return ready(next(my, Act_OrderAds.class));
    }

    static Act_OrderAds ready(Act_OrderAds o) {
        // rl_loder stays visible while the screen waits on the server; the assert fails the test
        // if the wait ended with it still shown.
        idleUntil(() -> !visible(o, R.id.rl_loder));
        assertFalse(visible(o, R.id.rl_loder));
        return o;
    }

    static AlertDialog dialog(Act_OrderAds a, Class<?> type) {
        // Waits until the newest fragment is a dialog fragment of that type, then takes its
        // AlertDialog.
        idleUntil(() -> type.isInstance(top(a)));
        return (AlertDialog) ((DialogFragment) top(a)).getDialog();
    }

    static Fragment top(Act_OrderAds a) {
        List<Fragment> f = a.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list counts as the top; with none it is null.
        return f.isEmpty() ? null : f.get(f.size() - 1);
    }

    static PaymentChoiceDialog payChoice(Dialog old) {
        // Passing the previous dialog skips it, because it stays the latest dialog until a new one
        // appears; null accepts the first one found.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PaymentChoiceDialog && ShadowDialog.getLatestDialog() != old);
        return (PaymentChoiceDialog) ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myAdsOpenTheirUpgrade() throws Exception {
        loadConfig();
        // Without a login the screen closes at once with a toast.
        assertTrue(myAds().isFinishing());
        assertEquals("شناسه کاربر نامعتبر است", toast());
        logIn("ali", "1234");
        Act_MyTicket my = myAds();
        RecyclerView list = my.findViewById(R.id.myticket_lstview);
        // Waits until the account's three ads are laid out.
        idleUntil(() -> list.getChildCount() == 3);
        screenshot(my, "myticket");
        assertEquals(3, list.getAdapter().getItemCount());
        // left and back before the list came: the late answer adds no rows twice
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(my);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(my);
        // 1.5 s of real time gives any late answer the chance to arrive before the count is
        // checked again.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(3, list.getAdapter().getItemCount());
        // The first row opens the order screen for ad 1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent i = shadowOf(my).getNextStartedActivity();
        assertEquals(1, new JSONObject(i.getStringExtra(Act_OrderAds.EXTRA_JSON_TICKETS)).getInt("id"));
    }

    @Test
    public void ladderOrderGoesToPayment() throws Exception {
        loadConfig();
        logIn("ali", "1234");
        Act_OrderAds o = upgrade(0);
        // Without a ladder balance only the buy button shows, not txt_ladder_btndon.
        assertTrue(visible(o, R.id.txt_ladder_btnbuy));
        assertFalse(visible(o, R.id.txt_ladder_btndon));
        screenshot(o, "orderads");
        // The special option only answers with a toast.
        o.findViewById(R.id.txt_spical_btnbuy).performClick();
        assertEquals("ویژه آگهی", toast());
        o.findViewById(R.id.txt_ladder_btnbuy).performClick();
        // The package list opens once the server confirms the ad can be laddered, as the toast
        // shows.
        AlertDialog packages = dialog(o, ExtensionDialog.class);
        screenshot(packages.getWindow(), "extension_dialog");
        assertEquals("آگهی قابل نردبان است", toast());
        // The first package leads to a payment choice totalling 3000.
        packages.getListView().performItemClick(null, 0, 0);
        PaymentChoiceDialog pay = payChoice(null);
        screenshot(pay.getWindow(), "payment_choice");
        assertTrue(((TextView) pay.findViewById(R.id.dialog_pay_txt_total)).getText().toString().endsWith(": 3000"));
        // Web payment opens Act_Webview, which hands the payment page to an outside ACTION_VIEW
        // intent and closes.
        pay.findViewById(R.id.dialog_pay_btn_web).performClick();
        Act_Webview web = next(o, Act_Webview.class);
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertTrue(browser.getDataString().contains("ad2app_payment?order_id="));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(web.isFinishing());
        // a second order, its payment cancelled
        o.findViewById(R.id.txt_ladder_btnbuy).performClick();
        // The second package; payChoice(pay) then waits for a new dialog, not the one already
        // used.
        dialog(o, ExtensionDialog.class).getListView().performItemClick(null, 1, 1);
        payChoice(pay).cancel();
        idleUntil(o::isFinishing);
        assertTrue(o.isFinishing());
        assertEquals("پرداخت لغو شد", toast());
    }

    @Test
    public void upgradeWithoutConnectionLetsTheScreenGo() throws Exception {
        loadConfig();
        logIn("ali", "1234");
        stopServer();
        try {
            for (boolean customerApi : new boolean[]{false, true}) {
                // Each pass runs with F-register first off, then on, so both request paths are
                // covered.
                FeatureFlags.load(new JSONObject().put("F-register", customerApi));
                // ready() also proves the loader hides when the first fetch fails.
                Act_OrderAds o = ready(Robolectric.buildActivity(Act_OrderAds.class, new Intent()
                        .putExtra(Act_OrderAds.EXTRA_JSON_TICKETS, "{\"id\":1,\"status\":\"publish\"}")).setup().get());
                o.findViewById(R.id.txt_ladder_btnbuy).performClick();
                // The latest dialog is the request's loader; it must be dismissed and a connection
                // error toast shown.
                idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertEquals(o.getString(R.string.ErrorConnection), toast());
            }
        } finally {
            startServer();
        }
    }

    @Test
    public void ladderFromBalanceAndRefused() throws Exception {
        loadConfig();
        logIn("ali", "1234");
        Act_OrderAds first = upgrade(0);
        // The first account has no ladders, so the count stays hidden.
        assertFalse(visible(first, R.id.txt_ladder_numladder));
        logIn("sara", "1234");
        // back on the screen after signing in as a user with ladders
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(first);
        idleUntil(() -> visible(first, R.id.txt_ladder_numladder));
        assertTrue(visible(first, R.id.txt_ladder_numladder));
        // With F-register on, the second account's stored login carries meta bump 2, and the
        // screen shows the count "2" and txt_ladder_btndon.
        FeatureFlags.load(new JSONObject().put("F-register", true));
        Act_OrderAds o = upgrade(0);
        assertTrue(new AppPrefs(o).getString("pref_info_login", "").contains("\"meta\":{\"bump\":2}"));
        assertTrue(visible(o, R.id.txt_ladder_btndon));
        assertEquals("2 نردبان باقی مانده", ((TextView) o.findViewById(R.id.txt_ladder_numladder)).getText().toString());
        o.findViewById(R.id.txt_ladder_btndon).performClick();
        // Spending from the balance needs no payment: the dialog closes and no PaymentChoiceDialog
        // follows.
        dialog(o, ExtensionDialog.class).getListView().performItemClick(null, 0, 0);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentChoiceDialog);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(o);
        TextView count = o.findViewById(R.id.txt_ladder_numladder);
        // After a resume the count drops from 2 to 1.
        idleUntil(() -> count.getText().toString().startsWith("1"));
        assertEquals("1 نردبان باقی مانده", count.getText().toString());
        // another user's ad
        Act_OrderAds other = ready(Robolectric.buildActivity(Act_OrderAds.class, new Intent()
                .putExtra(Act_OrderAds.EXTRA_JSON_TICKETS, "{\"id\":1,\"status\":\"publish\"}")).setup().get());
        // Ad 1 belongs to the first account, so the screen refuses with a toast and opens no
        // package dialog.
        other.findViewById(R.id.txt_ladder_btnbuy).performClick();
        idleUntil(() -> "این آگهی قابل نردبان نیست".equals(toast()));
        assertEquals("این آگهی قابل نردبان نیست", toast());
        assertTrue(other.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void extensionPaidInMarket() throws Exception {
        loadConfig();
        logIn("ali", "1234");
        Act_OrderAds o = upgrade(2);
        assertTrue(visible(o, R.id.cl_ladder));
        o.findViewById(R.id.txt_ext_btnbuy).performClick();
        // Extension asks for confirmation first; its positive button leads to a payment choice
        // totalling 2000.
        AlertDialog confirm = dialog(o, ExtensionPurchaseDialog.class);
        screenshot(confirm.getWindow(), "extension_purchase");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PaymentChoiceDialog pay = payChoice(null);
        assertTrue(((TextView) pay.findViewById(R.id.dialog_pay_txt_total)).getText().toString().endsWith(": 2000"));
        pay.findViewById(R.id.dialog_pay_btn_market).performClick();
        Act_PayMarket m = next(o, Act_PayMarket.class);
        // The buy button is enabled only once billing setup has finished.
        idleUntil(() -> m.findViewById(R.id.btn_buy).isEnabled());
        screenshot(m, "paymarket");
        assertTrue(((TextView) m.findViewById(R.id.pay_market_subject)).getText().toString().contains("2000"));
        m.findViewById(R.id.btn_buy).performClick();
        // Without a paid purchase the screen must still be open after 1.5 s of real time.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> m.isFinishing() || System.currentTimeMillis() > end);
        assertFalse(m.isFinishing());
        // BillingHelper's static switch makes the next purchase come back paid.
        BillingHelper.setNextPurchasePaid(true);
        m.findViewById(R.id.btn_buy).performClick();
        idleUntil(m::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertEquals("پرداخت با موفقیت انجام شد", toast());
        // Delivering RESULT_OK for the intent that started the market screen closes the order
        // screen.
        shadowOf(o).receiveResult(m.getIntent(), Activity.RESULT_OK, null);
        assertTrue(o.isFinishing());
        // not signed in to the market
        FeatureFlags.load(new JSONObject().put("F-bazar-in-app-purchase", true));
        // signedIn is static and shared across tests, so finally puts it back.
        BillingHelper.signedIn = false;
        try {
            // The same intent with in-app purchase on and no market sign-in makes the screen start
            // another activity for result with request code 2.
            Act_PayMarket m2 = Robolectric.buildActivity(Act_PayMarket.class, m.getIntent()).setup().get();
            idleUntil(() -> shadowOf(m2).peekNextStartedActivity() != null);
            assertEquals(2, shadowOf(m2).getNextStartedActivityForResult().requestCode);
        } finally {
            BillingHelper.signedIn = true;
        }
    }

    @Test
    public void extensionWithoutPayment() throws Exception {
        loadConfig();
        logIn("ali", "1234");
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        // Turns payment off by editing the stored settings text, which holds only if that text
        // contains exactly "payment_enabled":"true".
        prefs.putString("pref_setting", prefs.getString("pref_setting", "").replace("\"payment_enabled\":\"true\"", "\"payment_enabled\":\"false\""));
        Act_OrderAds o = upgrade(2);
        assertFalse(visible(o, R.id.cl_3));
        assertTrue(visible(o, R.id.cl_spical));
        // The extension is ordered at once: a toast, RESULT_OK and no dialog fragment.
        o.findViewById(R.id.txt_ext_btnbuy).performClick();
        idleUntil(() -> "سفارش تمدید ثبت شد".equals(toast()));
        assertEquals("سفارش تمدید ثبت شد", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
        assertTrue(o.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void webPage() throws Exception {
        loadConfig();
        Act_Register reg = Robolectric.buildActivity(Act_Register.class).setup().get();
        reg.findViewById(R.id.act_register_txtrule).performClick();
        Act_Webview web = next(reg, Act_Webview.class);
        screenshot(web, "webview");
        WebView view = web.findViewById(R.id.actWebview);
        String rules = ApiUrls.toFullUrl("rules");
        assertEquals(rules, shadowOf(view).getLastLoadedUrl());
        web.findViewById(R.id.bar_rl_share).performClick();
        // Sharing goes through a chooser; the wrapped intent in EXTRA_INTENT carries the page URL
        // as text.
        Intent share = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(rules, share.getStringExtra(Intent.EXTRA_TEXT));
        // A link followed inside the page loads in the same WebView.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, rules + "?page=2");
        assertEquals(rules + "?page=2", shadowOf(view).getLastLoadedUrl());
        // Two history entries let the first back go back within the page instead of closing.
        shadowOf(view).pushEntryToHistory(rules);
        shadowOf(view).pushEntryToHistory(rules + "?page=2");
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // With one entry left, the next back closes the screen.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        // A link to this host is not shown in the WebView: it is passed out as a view intent and
        // the screen closes.
        Act_Webview tg = Robolectric.buildActivity(Act_Webview.class,
                new Intent().putExtra(Act_Webview.EXTRA_URL, "https://t.me/ads")).setup().get();
        assertEquals("https://t.me/ads", shadowOf(tg).getNextStartedActivity().getDataString());
        assertTrue(tg.isFinishing());
    }
}

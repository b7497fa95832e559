/*
 * End-to-end tests of posting an ad, run against a live test server: they drive the category
 * picker, the ad form and the payment choice, then check where the ad ends up. newForm builds the
 * form with category "3" in ext_idcat, and send fills it and submits it. payChoice waits for the
 * payment dialog of a paid ad. pay follows one payment button to the screen it opens, and paysAd
 * fetches the server's payment page to look for the price. Every test except
 * formWithoutLoginCloses logs in before it opens the form.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Act.Act_FilterTicket;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_MyTicket;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_PayMarket;
import com.mivanix.tickets.Act.Act_Send_Tikets;
import com.mivanix.tickets.Act.Act_Webview;
import com.mivanix.tickets.api.ApiUrls;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

public class PostAdTest extends AppTest {
    /**
     * Taps the list row at `position` with a down event and an up event at the row's centre, 50 ms
     * apart, as a finger would. It first waits until more than `position` children exist, because
     * getChildAt returns null for a row that has not been built yet. For example, position 0 needs
     * getChildCount() > 0.
     */
    static void tap(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.select_cat_lstview);
        idleUntil(() -> list.getChildCount() > position);
        View row = list.getChildAt(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> true);
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals `text`. A partial
     * match does not count. EditTexts and Buttons are TextViews, so they are searched too.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Builds the form directly, with the same category id that the picker path is checked to pass
     * in freeAdIsPostedAndListed, and runs setup (create, start, resume).
     */
    static Act_Send_Tikets newForm() {
        return Robolectric.buildActivity(Act_Send_Tikets.class, new Intent().putExtra("ext_idcat", "3")).setup().get();
    }

    /**
     * `type` goes to RadioGroup.check as a view id. The tests pass 1 for a free ad and 2 for a
     * paid one. The body text is fixed; only the title varies.
     */
    static void send(Act_Send_Tikets form, String title, int type) {
        ((EditText) form.findViewById(R.id.send_tickets_edt_title)).setText(title);
        ((EditText) form.findViewById(R.id.send_tickets_edt_text)).setText("متن آگهی");
        ((RadioGroup) form.findViewById(R.id.send_tickets_rg_type)).check(type);
        form.findViewById(R.id.send_tickets_btn_send).performClick();
    }

    /**
     * Goes from the main screen to the picker, taps the first row twice, and must land on the form
     * with category "3". The free ad is then sent and must appear both in the user's own ads and
     * in category 3's list.
     */
    @Test
    public void freeAdIsPostedAndListed() throws Exception {
        loadConfig();
        logIn("ali", "1234");
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        main.findViewById(R.id.main_btn_send).performClick();
        Act_Select_Cat picker = next(main, Act_Select_Cat.class);
        tap(picker, 0);
        tap(picker, 0);
        screenshot(picker, "post_pick_cat");
        Act_Send_Tikets form = next(picker, Act_Send_Tikets.class);
        assertEquals("3", form.getIntent().getStringExtra("ext_idcat"));
        screenshot(form, "post_form");
        send(form, "دوچرخه کوهستان", 1);
        // The form finishes itself once the post succeeds. The wait covers the network round trip
        // before the result code is read.
        idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not pass results between activities, so the form's RESULT_OK is handed
        // to the picker by hand, using the intent the picker started the form with. The picker
        // must then finish as well.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());

        Act_MyTicket mine = Robolectric.buildActivity(Act_MyTicket.class).setup().get();
        // The list loads from the server, so the test waits for the title to appear. The assert
        // that follows is what fails the test if the title never shows.
        idleUntil(() -> shows(mine.getWindow().getDecorView(), "دوچرخه کوهستان"));
        assertTrue(shows(mine.getWindow().getDecorView(), "دوچرخه کوهستان"));
        // The category list is filtered on "3", the category the ad was posted to.
        Act_FilterTicket cat = Robolectric.buildActivity(Act_FilterTicket.class,
                new Intent().putExtra(Act_FilterTicket.EXTRA_CAT, "3")).setup().get();
        idleUntil(() -> shows(cat.getWindow().getDecorView(), "دوچرخه کوهستان"));
        assertTrue(shows(cat.getWindow().getDecorView(), "دوچرخه کوهستان"));
    }

    /**
     * Sends a paid ad (type 2) and waits for a showing dialog that holds the web-pay button.
     * Checking for that button keeps any other latest dialog from passing. The form must still be
     * open while the choice is pending.
     */
    static Dialog payChoice(Act_Send_Tikets form) {
        send(form, "آگهی ویژه تست", 2);
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_btn_web) != null);
        assertFalse(form.isFinishing());
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a way to pay on a new paid ad; the form closes with RESULT_OK and the payment screen opens. */
    static Intent pay(int button, Class<?> screen) {
        // Builds a new form on each call, so each payment choice posts its own paid ad and the
        // next started activity comes from this form alone.
        Act_Send_Tikets form = newForm();
        payChoice(form).findViewById(button).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // getNextStartedActivity takes the intent off the form's queue. The target screen is
        // compared by class name.
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The server's payment page of the order in the url: it shows the ad's price when the order is found. */
    static boolean paysAd(String url) throws Exception {
        // The "\\A" delimiter only matches at the start of input, so next() returns the whole page
        // as one token. The check is a plain substring test for the price 5000, so any other price
        // or wording returns false rather than throwing.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("مبلغ: 5000");
    }

    /**
     * Covers three outcomes of a paid ad: the payment dialog is cancelled, the user pays on the
     * web, or the user pays through the market.
     */
    @Test
    public void paidAdOffersPaymentChoice() throws Exception {
        loadConfig();
        logIn("sara", "1234");
        Act_Send_Tikets form = newForm();
        Dialog dialog = payChoice(form);
        screenshot(dialog.getWindow(), "post_pay_choice");
        // Cancelling the dialog still closes the form with RESULT_OK, not RESULT_CANCELED, and
        // shows the cancelled-payment toast.
        dialog.cancel();
        idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("پرداخت لغو شد", ShadowToast.getTextOfLatestToast());

        // The web choice passes the payment page URL in EXTRA_URL. That page must show the price
        // of the order it names.
        assertTrue(paysAd(pay(R.id.dialog_pay_btn_web, Act_Webview.class).getStringExtra(Act_Webview.EXTRA_URL)));
        // The market choice passes JSON in ext_in instead. Its order_id is turned into the same
        // payment page through ApiUrls.paymentUrl with two empty strings, and finding the price
        // there shows that the order exists on the server.
        String order = new JSONObject(pay(R.id.dialog_pay_btn_market, Act_PayMarket.class).getStringExtra("ext_in"))
                .getString("order_id");
        assertTrue(paysAd(ApiUrls.toFullUrl(ApiUrls.paymentUrl(order, "", ""))));
    }

    /**
     * The form opens while the user is logged in, so it does not close at setup. The refusal can
     * only come back from the server once the ad is sent.
     */
    @Test
    public void refusedAdKeepsTheFormWithTheServersMessage() throws Exception {
        loadConfig();
        logIn("reza", "1234");
        Act_Send_Tikets form = newForm();
        stopServer();
        startServer(); // the server has forgotten the login
        send(form, "آگهی رد شده", 1);
        // The test waits for that exact toast text. After it, no dialog may be showing and the
        // form must stay open so the user can try again.
        idleUntil(() -> "ابتدا وارد شوید".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ابتدا وارد شوید", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }

    /**
     * This test makes no login and loads no config. The form finishes during setup itself, before
     * any input, and shows a toast saying the user id is invalid.
     */
    @Test
    public void formWithoutLoginCloses() {
        Act_Send_Tikets form = newForm();
        assertTrue(form.isFinishing());
        assertEquals("شناسه کاربر نامعتبر است", ShadowToast.getTextOfLatestToast());
    }
}

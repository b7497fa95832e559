/*
 * Tests of reading ads: showing one ad and toggling it as a favourite, the favourites list, the
 * picture gallery, picking a state as a filter, and the content pages opened from the main screen.
 * The ad under test is taken from the server's first page of ads (ad). It is opened by passing its
 * JSON and its formatted date as extras (show). Favourites are checked by reading the JSON array
 * the app keeps under pref_info_fav. Screens are driven by clicks and synthetic touches. Results
 * between activities are handed back by hand with receiveResult, and the main looper is drained
 * where listeners must run.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivanix.tickets.Act.Act_FavTicket;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Pgallery;
import com.mivanix.tickets.Act.Act_Select_State;
import com.mivanix.tickets.Act.Act_ShowContent;
import com.mivanix.tickets.Act.Act_ShowTickets;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.api.DateUtil;
import com.mivanix.tickets.api.TicketParser;
import com.mivanix.tickets.models.Ticket;
import com.mivanix.tickets.prefs.AppPrefs;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Scanner;

public class ReadTest extends AppTest {
    /**
     * The same preferences the app reads, opened through the test application. Tests seed
     * pref_info_fav here and read it back to check what the app saved.
     */
    final AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());

    /** The first published ad with two pictures, from the server's list. */
    static Ticket ad() throws Exception {
        // Fetches up to 50 ads from page 1 and returns the first with more than one image; the
        // gallery test needs at least two pages. If no ad qualifies, the AssertionError carries
        // the whole JSON, so the failure shows what the server sent.
        String json = new Scanner(new URL(ApiUrls.SERVER + "api/tickets?page=1&per_page=50").openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        for (Ticket t : TicketParser.parseTickets(json))
            if (t.getImages().size() > 1) return t;
        throw new AssertionError(json);
    }

    /** Opens the ad as the list screens do. */
    static Act_ShowTickets show(Ticket t) {
        // ext_json_tickets carries the ad as JSON. ext_dateads carries its date already formatted
        // for display.
        return Robolectric.buildActivity(Act_ShowTickets.class, new Intent(RuntimeEnvironment.getApplication(), Act_ShowTickets.class)
                .putExtra("ext_json_tickets", t.toJson())
                .putExtra("ext_dateads", DateUtil.formatDate(t.getDate(), RuntimeEnvironment.getApplication()))).setup().get();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity's layout.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger's tap on a row of a list. */
    static void tap(RecyclerView list, int position) {
        // Unlike PostAdTest.tap, the row is found by adapter position through the layout manager,
        // and there is no wait. The row must already be laid out, or findViewByPosition returns
        // null and this throws.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Drains the main looper so the click's work, such as starting an activity or finishing,
        // happens before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    JSONArray favourites() throws Exception {
        // A missing key reads as an empty array.
        return new JSONArray(prefs.getString("pref_info_fav", "[]"));
    }

    @Test
    public void adShowsAndTogglesFavourite() throws Exception {
        Ticket t = ad();
        // Seeds one unrelated favourite with id 999. The test can then check that adding appends
        // after it and that removing leaves it alone.
        prefs.putString("pref_info_fav", "[{\"id\":999,\"title\":\"other\"}]");
        Act_ShowTickets show = show(t);
        // The picture loads asynchronously. Waiting for the drawable keeps the screenshot and
        // later checks from seeing an empty image.
        idleUntil(() -> ((ImageView) show.findViewById(R.id.show_tickets_img)).getDrawable() != null);
        screenshot(show, "showtickets");
        assertEquals(t.getTitle(), text(show, R.id.show_tickets_title));
        assertEquals(Ticket.formatPrice(t.getPrice()), text(show, R.id.show_tickets_price));
        assertEquals(t.getText(), text(show, R.id.show_tickets_text));
        assertEquals(DateUtil.formatDate(t.getDate(), show), text(show, R.id.show_tickets_date));
        assertEquals(show.getString(R.string.fav_add), text(show, R.id.show_tickets_btn_fav));

        show.findViewById(R.id.show_tickets_btn_fav).performClick();
        // Adding appends: the seeded entry stays at index 0, the new one lands at index 1, and the
        // length goes from 1 to 2.
        assertEquals(2, favourites().length());
        assertEquals(t.getId(), favourites().getJSONObject(1).getInt("id"));
        assertEquals(show.getString(R.string.fav_remove), text(show, R.id.show_tickets_btn_fav));

        // A second screen for the same ad reads the saved favourites when it is created, so its
        // button must start as remove.
        Act_ShowTickets again = show(t);
        assertEquals(show.getString(R.string.fav_remove), text(again, R.id.show_tickets_btn_fav));
        again.findViewById(R.id.show_tickets_btn_fav).performClick();
        // Removing drops only this ad. The array's text must equal the seeded JSON exactly, so key
        // order and formatting are part of the check.
        assertEquals("[{\"id\":999,\"title\":\"other\"}]", favourites().toString());
        assertEquals(show.getString(R.string.fav_add), text(again, R.id.show_tickets_btn_fav));
    }

    @Test
    public void favouritesListOpensAd() throws Exception {
        loadConfig();
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        main.findViewById(R.id.main_btn_fav).performClick();
        Act_FavTicket empty = next(main, Act_FavTicket.class);
        screenshot(empty, "fav_empty");
        // Nothing has been favourited yet, so the list screen must show its empty notice.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.myticket_txtalarm).getVisibility());

        Ticket t = ad();
        // Favouriting from a separately built ad screen writes the preference that the list screen
        // reads.
        show(t).findViewById(R.id.show_tickets_btn_fav).performClick();
        main.findViewById(R.id.main_btn_fav).performClick();
        // Built from the intent main actually started, and kept as a controller so it can be
        // paused and resumed later.
        ActivityController<Act_FavTicket> back = Robolectric.buildActivity(Act_FavTicket.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Act_FavTicket fav = back.get();
        screenshot(fav, "fav");
        assertEquals(View.GONE, fav.findViewById(R.id.myticket_txtalarm).getVisibility());
        RecyclerView list = fav.findViewById(R.id.myticket_lstview);
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list, 0);
        Act_ShowTickets show = next(fav, Act_ShowTickets.class);
        assertEquals(t.getTitle(), text(show, R.id.show_tickets_title));
        assertEquals(DateUtil.formatDate(t.getDate(), show), text(show, R.id.show_tickets_date));
        show.findViewById(R.id.show_tickets_btn_fav).performClick();
        // Pausing and resuming the list screen, then draining the looper, is the point at which
        // the list must reload with zero items and show the empty notice again.
        back.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fav.findViewById(R.id.myticket_txtalarm).getVisibility());
    }

    @Test
    public void galleryPagerAndStripFollow() throws Exception {
        // Robolectric's spinner shadow calls the selection listener on every setSelection, which loops here.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            Ticket t = ad();
            Act_ShowTickets show = show(t);
            show.findViewById(R.id.show_tickets_btn_gallery).performClick();
            Act_Pgallery gallery = next(show, Act_Pgallery.class);
            ViewPager pager = gallery.findViewById(R.id.actgallery_view_pager);
            Gallery strip = gallery.findViewById(R.id.actgallery_gallery);
            // Waits until the first thumbnail of the strip has a drawable, which also means the
            // strip has at least one child.
            idleUntil(() -> ((ImageView) strip.getChildAt(0)).getDrawable() != null);
            screenshot(gallery, "gallery");
            // Both the pager and the strip hold one page per image of the ad.
            assertEquals(t.getImages().size(), pager.getAdapter().getCount());
            assertEquals(t.getImages().size(), strip.getAdapter().getCount());
            // Each side must follow the other: the pager going to page 1 moves the strip's
            // selection to 1, and setting the strip to 0 moves the pager back. The looper is
            // drained after each change so the listeners run.
            pager.setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, strip.getSelectedItemPosition());
            strip.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, pager.getCurrentItem());
        } finally {
            // Cleared in finally so the setting does not carry over to later tests in the same
            // JVM.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void stateChoiceBecomesFilter() throws Exception {
        loadConfig();
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // Holds the filter value saved after picking row 0 and then row 1. Row 0 must give an
        // empty string and row 1 a state name.
        String[] picked = new String[2];
        for (int row = 0; row < 2; row++) {
            main.findViewById(R.id.main_btn_state).performClick();
            // Peeked rather than taken, so the started intent stays queued for next. It is kept so
            // the result can be handed back against it.
            Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
            Act_Select_State states = next(main, Act_Select_State.class);
            if (row == 1) screenshot(states, "select_state");
            // The state screen uses the same list id as the category picker.
            tap(states.findViewById(R.id.select_cat_lstview), row);
            assertTrue(states.isFinishing());
            // Robolectric does not deliver results between activities, so the state screen's
            // result code and data are passed to main by hand. pref_filter_selected is read only
            // after that.
            shadowOf(main).receiveResult(request, shadowOf(states).getResultCode(), shadowOf(states).getResultIntent());
            picked[row] = prefs.getString("pref_filter_selected", null);
        }
        assertEquals("", picked[0]);
        assertEquals("تهران", picked[1]);
    }

    @Test
    public void contentPageFromSettings() throws Exception {
        loadConfig();
        // Sets the direction before main starts, so the tools page's HTML must carry dir="ltr".
        prefs.putString("pref_direction", "ltr");
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        main.findViewById(R.id.main_btn_tools).performClick();
        // Reads the HTML last passed to loadDataWithBaseURL, which is how the content screen shows
        // its page.
        String tools = shadowOf((WebView) next(main, Act_ShowContent.class).findViewById(R.id.act_show_content_webview))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(tools, tools.contains("dir=\"ltr\"") && tools.contains("ابزارها"));
        main.findViewById(R.id.main_btn_about).performClick();
        Act_ShowContent about = next(main, Act_ShowContent.class);
        screenshot(about, "showcontent");
        WebView web = about.findViewById(R.id.act_show_content_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("درباره ما"));
        // The title bar of the content screen must repeat the text of the button that opened it.
        assertEquals(text(main, R.id.main_btn_about), text(about, R.id.bar_txt_title));

        // A link to an image starts no activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/img/a.png");
        assertNull(shadowOf(about).getNextStartedActivity());
        // A link to a page leaves the app as ACTION_VIEW with the same URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/rules");
        Intent out = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://127.0.0.1/rules", out.getDataString());
    }
}

/*
 * Exercises the browsing screens under Robolectric: the category picker, a category's ad list with
 * paging and its state and field filters, the category blog, and search. A one-time class setup
 * logs in over plain HTTP to ApiUrls.SERVER and posts 50 ads into category 4, so that category
 * spans more than one page, and later counts rely on those ads and the seed data. Time is
 * simulated: helpers advance the paused main looper, synthesize row taps, and treat a load as done
 * once the swipe-refresh spinner stops. Each test takes started screens from Robolectric's queue
 * of started intents in the order it expects them.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.tickets.Act.*;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.prefs.AppPrefs;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

/** Browsing: categories, a category's ads and filter, its blog, search. */
public class BrowseTest extends AppTest {
    /**
     * setDoOutput makes HttpURLConnection send a POST, with the form as the UTF-8 body, so callers
     * must URL-encode values themselves.
     */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.SERVER + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // The \A delimiter matches only the start of input, so next() returns the whole body as
        // one token; getInputStream throws on an error status, which fails the setup.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Posts 50 free ads "برگه n" in category 4, which holds one published ad of the seed: 51 there. */
    @BeforeClass
    public static void postAds() throws Exception {
        // The session token comes from user.token in the login answer and is reused for every
        // post.
        String token = new JSONObject(post("api/login", "username=ali&password=1234")).getJSONObject("user").getString("token");
        // Gives the 50 titles "برگه 0" to "برگه 49"; only the title is URL-encoded, because it
        // holds non-ASCII text.
        for (int i = 0; i < 50; i++)
            post("api/ticket/send", "type=1&category=4&token=" + token + "&title=" + URLEncoder.encode("برگه " + i, "UTF-8"));
    }

    static void frames(long ms) {
        // Runs each main-looper task that falls due within ms of simulated clock time, without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(RecyclerView rv, int position) {
        // The one-second wait lets layout and item animations settle; otherwise findViewByPosition
        // can return null and the tap fails with a NullPointerException.
        frames(1000);
        View row = rv.getLayoutManager().findViewByPosition(position);
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the list sees a tap, not a long press; the row's x
        // and y are relative to the list, so the touch lands 5 px inside its top-left corner.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getX() + 5, row.getY() + 5, 0));
        frames(10);
    }

    /** Scrolls to the last row and lets the list settle, then waits for any load. */
    static void scrollToEnd(Activity a) {
        RecyclerView rv = list(a);
        // Jumps to the last row without animation; the one-pixel smooth scroll then adds a real
        // downward scroll, and the 500 ms idle lets it finish before the spinner wait.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        frames(100);
        rv.smoothScrollBy(0, 1);
        frames(500);
        loaded(a);
    }

    /** What the refresh layout does at the end of a pull: tells the screen's listener. */
    static void pull(Activity a) throws Exception {
        // mListener is the private field holding the listener given to setOnRefreshListener;
        // calling it directly triggers the refresh without a drag, and throws NoSuchFieldException
        // if the library renames the field.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.filter_ticket_sw))).onRefresh();
        loaded(a);
    }

    static void loaded(Activity a) {
        // The ad list and the search screen share this id, so one wait serves both.
        SwipeRefreshLayout sw = a.findViewById(R.id.filter_ticket_sw);
        idleUntil(() -> !sw.isRefreshing());
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.filter_ticket_lstview);
    }

    static int rows(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    static boolean empty(Activity a) {
        // INVISIBLE and GONE both count as not empty.
        return a.findViewById(R.id.filter_ticket_txtalarm).getVisibility() == View.VISIBLE;
    }

    static Intent started(Activity a, Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // screen; if nothing was started the intent is null and the call fails.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static int adId(Intent show) throws Exception {
        return new JSONObject(show.getStringExtra("ext_json_tickets")).getInt("id");
    }

    static Act_Main main() {
        // The config is loaded before the activity is built; setup() then runs create, start and
        // resume.
        loadConfig();
        return Robolectric.buildActivity(Act_Main.class).setup().get();
    }

    /** The ads of a category, opened with the intent that Act_Main makes. */
    static Act_FilterTicket ads(String cat) {
        loadConfig();
        Act_FilterTicket ads = Robolectric.buildActivity(Act_FilterTicket.class, new Intent(RuntimeEnvironment.getApplication(),
                Act_FilterTicket.class).putExtra(Act_FilterTicket.EXTRA_CAT, cat)).setup().get();
        loaded(ads);
        return ads;
    }

    @Test
    public void categoriesStepBackAndOpenLeafAds() throws Exception {
        Act_Main main = main();
        main.findViewById(R.id.main_btn_category).performClick();
        Act_Select_Cat cats = next(main, Act_Select_Cat.class);
        screenshot(cats, "select_cat");
        RecyclerView rv = cats.findViewById(R.id.select_cat_lstview);
        TextView title = cats.findViewById(R.id.bar_txt_title);
        // Tapping the first top-level category shows its children in place: the title changes and
        // two subcategories are listed.
        tap(rv, 0);
        assertEquals("وسایل نقلیه", title.getText().toString());
        assertEquals(2, rv.getAdapter().getItemCount());
        // Back steps up one level instead of closing the picker.
        cats.onBackPressed();
        assertEquals(main.getString(R.string.category), title.getText().toString());
        assertFalse(cats.isFinishing());
        tap(rv, 0);
        // The second child is a leaf, so picking it closes the picker; the ad list is started from
        // Act_Main, which is why the wait watches main's queue.
        tap(rv, 1);
        assertTrue(cats.isFinishing());
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Act_FilterTicket ads = next(main, Act_FilterTicket.class);
        loaded(ads);
        assertEquals("موتورسیکلت", ((TextView) ads.findViewById(R.id.bar_title)).getText().toString());
        assertEquals(50, rows(ads));

        main.findViewById(R.id.main_btn_send).performClick();
        Act_Select_Cat send = next(main, Act_Select_Cat.class);
        // From the send button the same picker goes two levels deep and starts the send screen
        // itself at the leaf.
        tap(send.findViewById(R.id.select_cat_lstview), 0);
        tap(send.findViewById(R.id.select_cat_lstview), 0);
        started(send, Act_Send_Tikets.class);
        // The picker is still one level down, so the first back returns to the top and only the
        // second closes it.
        send.onBackPressed();
        assertFalse(send.isFinishing());
        send.onBackPressed();
        assertTrue(send.isFinishing());
    }

    @Test
    public void adsLoadNextPageOnlyAfterFullPage() throws Exception {
        Act_FilterTicket ads = ads("4");
        screenshot(ads, "filter_ticket");
        assertEquals(50, rows(ads));
        scrollToEnd(ads);
        // A full first page of 50 lets the list end ask for page 2, which brings the one remaining
        // ad: 50 + 1 = 51.
        assertEquals(51, rows(ads));
        scrollToEnd(ads);
        // page is the next page to request; page 2 held fewer than 50 rows, so the second scroll
        // asks nothing and page stays 3.
        assertEquals(3, ads.page);
        pull(ads);
        // A pull restarts at page 1 and replaces the rows, giving 50 rather than adding to 51.
        assertEquals(50, rows(ads));
    }

    @Test
    public void adsFollowStoredStateAndFilterPicker() throws Exception {
        // Stored before the screen opens, so the first load already filters by this state and only
        // one ad of category 4 matches.
        new AppPrefs(RuntimeEnvironment.getApplication()).putString("pref_filter_selected", "فارس");
        Act_FilterTicket ads = ads("4");
        assertEquals(1, rows(ads));
        // First a brand with no match, which must show the empty view, then one that keeps the
        // single ad.
        for (String brand : new String[]{"نیست", "هوندا"}) {
            ads.findViewById(R.id.filter_ticket_card_filter).performClick();
            // peek leaves the intent on the queue for next(), and the same intent is needed later
            // to deliver the picker's answer.
            Intent asked = shadowOf(ads).peekNextStartedActivity();
            Act_Select_Filter pick = next(ads, Act_Select_Filter.class);
            LinearLayout fields = pick.findViewById(R.id.select_filter_fields);
            ((EditText) fields.getChildAt(0)).setText(brand);
            screenshot(pick, "select_filter");
            pick.findViewById(R.id.select_filter_btn_ok).performClick();
            // Robolectric does not pass results between activities, so the picker's code and
            // intent are handed to the list here.
            shadowOf(ads).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
            loaded(ads);
            assertEquals(brand.equals("نیست"), empty(ads));
        }
        // The label names the filled field, and the state filter still holds: one row, ad 3.
        assertEquals("فیلتر: برند", ((TextView) ads.findViewById(R.id.filter_ticket_txt_filter)).getText().toString());
        assertEquals(1, rows(ads));
        tap(list(ads), 0);
        assertEquals(3, adId(started(ads, Act_ShowTickets.class)));
    }

    @Test
    public void blogPostOpensAsContent() throws Exception {
        Act_FilterTicket ads = ads("3");
        ads.findViewById(R.id.bar_ln_blog).performClick();
        ActFilter blog = next(ads, ActFilter.class);
        ListView posts = blog.findViewById(R.id.blog_lstview);
        // The posts load asynchronously, so the adapter is only set once they arrive.
        idleUntil(() -> posts.getAdapter() != null);
        screenshot(blog, "blog");
        assertEquals(2, posts.getAdapter().getCount());
        shadowOf(posts).performItemClick(1);
        Intent page = started(blog, Act_ShowContent.class);
        assertEquals("نکات انتقال سند", page.getStringExtra(Act_ShowContent.EXTRA_TITLE));
        assertTrue(page.getStringExtra(Act_ShowContent.EXTRA_PREFIX).contains("دفترخانه"));
    }

    @Test
    public void searchFindsPagesAndOpensAnAd() throws Exception {
        Act_Main main = main();
        main.findViewById(R.id.main_btn_search).performClick();
        Act_search search = next(main, Act_search.class);
        assertTrue(empty(search));
        EditText query = search.findViewById(R.id.bar_edt_find);
        query.setText("پژو");
        // IME_ACTION_SEARCH stands in for the keyboard's search key.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(search);
        screenshot(search, "search");
        assertFalse(empty(search));
        assertEquals(1, rows(search));
        tap(list(search), 0);
        assertEquals(1, adId(started(search, Act_ShowTickets.class)));

        // All 50 posted titles match, so search pages like the category list: the first scroll
        // fetches page 2 and sets page to 3, and the short answer stops further requests.
        query.setText("برگه");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(search);
        scrollToEnd(search);
        assertEquals(3, search.page);
        scrollToEnd(search);
        assertEquals(3, search.page);
        pull(search);
        assertEquals(50, rows(search));

        // With a different state stored, the earlier single hit no longer matches.
        new AppPrefs(search).putString("pref_filter_selected", "اصفهان");
        query.setText("پژو");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(search);
        assertTrue(empty(search));
    }
}

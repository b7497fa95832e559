/*
 * Base for the Robolectric screen tests. It starts a local Node server once per test class on the
 * port of ApiUrls.SERVER, clears the feature flags before each test and stops the server after the
 * class. The helpers run the main looper while polling, so the app's network callbacks get
 * delivered, and they open each next activity from the recorded intent. Config is not loaded by
 * default: tests call loadConfig or logIn themselves.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.mivanix.tickets.Act.Act_Login;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.api.ConfigLoader;
import com.mivanix.tickets.features.FeatureFlags;
import com.mivanix.tickets.prefs.AppPrefs;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens under Robolectric against the stand-in server, started on the port of the app's setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        startServer(null);
    }

    /** Starts the stand-in server, on the given seed file when one is given. */
    public static void startServer(String seed) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js",
                String.valueOf(URI.create(ApiUrls.SERVER).getPort())).redirectErrorStream(true);
        if (seed != null)
            builder.environment().put("SEED", seed);
        server = builder.start();
        // Blocks until the server prints its first line. Anything other than "listening" throws
        // with that line, and null means the process ended with no output.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening"))
            throw new IllegalStateException("stand-in server: " + line);
    }

    /** Restarts the stand-in server on its seed with the given feature flag on. */
    public static void restartServerWithFlag(String flag) throws Exception {
        // The seed is copied with the flag set to true under "flags" and written under target; the
        // seed file itself is left unchanged.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
        seed.getJSONObject("flags").put(flag, true);
        Path file = Paths.get("target/seed-" + flag + ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        stopServer();
        startServer(file.toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // waitFor makes sure the old process has ended, so a restart can use the same port again.
        server.destroy();
        server.waitFor();
    }

    @Before
    public void resetFlags() {
        // The flags are static, so without this a flag set in one test would carry into the next.
        FeatureFlags.load(new JSONObject());
    }

    public static void idleUntil(BooleanSupplier done) {
        // Polls for up to ten seconds, running queued main-looper tasks and sleeping 10 ms between
        // checks so that replies from other threads can be posted. When the limit passes it
        // returns without failing, and the caller's assertion catches it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle runs whatever the final check's work posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads the server's config as the splash screen does. */
    public static void loadConfig() {
        final boolean[] done = {false};
        ConfigLoader loader = new ConfigLoader(RuntimeEnvironment.getApplication());
        loader.setCallback(new ConfigLoader.LoadCallback() {
            @Override
            public void onSuccess(int status) {
                done[0] = true;
            }

            @Override
            public void onFailure(Exception e) {
                // A failed load throws from the callback instead of leaving done unset until the
                // time limit.
                throw new AssertionError(e);
            }
        });
        loader.load();
        idleUntil(() -> done[0]);
    }

    /** Logs in through the login screen (the F-register off API) and returns the stored login. */
    public static String logIn(String username, String password) {
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.act_login_edt_mail)).setText(username);
        ((EditText) login.findViewById(R.id.act_login_edt_pas)).setText(password);
        login.findViewById(R.id.act_login_btn_login).performClick();
        // A failed login doesn't finish the screen, so this returns after ten seconds with
        // whatever was stored, possibly "".
        idleUntil(login::isFinishing);
        return new AppPrefs(login).getString("pref_info_login", "");
    }

    /** Starts the activity that the given one started last, and checks its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the last started activity has another class. getNextStartedActivity also
        // removes the intent, so the next call sees the one after it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Writes a picture of the activity's window to target/screens/name.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow(), name);
    }

    /** Writes a picture of a window (an activity's or a dialog's) to target/screens/name.png. */
    public static void screenshot(Window window, String name) throws Exception {
        View view = window.getDecorView();
        // The decor view must already be laid out, as setup() does; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use. PNG is lossless, so the quality of 100 has
        // no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

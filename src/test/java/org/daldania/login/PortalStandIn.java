package org.daldania.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.Portal;

/**
 * Runs the portal stand-in of stubs/ for the tests, on one port for the whole run, and waits for
 * its replies, which Volley and loopj deliver to the paused main looper.
 */
public final class PortalStandIn {

    public static final String PHONE = "0712345678";

    private static HttpServer server;

    private PortalStandIn() {
    }

    /** Starts the stand-in, once, and points the app's Urls at it. */
    public static void start() throws IOException {
        if (server == null) {
            String url = System.getProperty("portal.url");
            server = Portal.start(url == null ? 0 : URI.create(url).getPort());
            System.setProperty("portal.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
    }

    public static void stop() {
        server.stop(0);
        server = null;
    }

    /** Runs the main looper until the condition holds, for twenty seconds at the most. */
    public static void await(BooleanSupplier condition) {
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < 400 && !holds; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            holds = condition.getAsBoolean();
        }
        assertTrue(holds);
    }

    /** The next activity that this one starts, once it has. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps a row of the activity's list and returns the intent that the tap starts. */
    public static Intent tap(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(list).performItemClick(position);
        return nextStarted(activity);
    }

    /** Opens the login screen and signs in with that phone and password. */
    public static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Signs the stand-in's user in and syncs the programme in that row of the list, as a user does. */
    public static void signInAndSync(int position) throws IOException {
        start();
        Intent signedIn = nextStarted(login(PHONE, "secret12"));
        Programs programs = Robolectric.buildActivity(Programs.class, signedIn).setup().get();
        nextStarted(programs);
        tapAndSync(programs, position);
    }

    /** Taps a row of the programme list, runs the sync screen that the tap starts and returns its intent. */
    public static Intent tapAndSync(Programs programs, int position) {
        Intent sync = tap(programs, position);
        Programs syncing = Robolectric.buildActivity(Programs.class, sync).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(syncing).getComponent().getClassName());
        return sync;
    }

    /** Counts a cursor's rows and closes it. */
    public static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}

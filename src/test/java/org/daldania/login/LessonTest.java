/*
 * Robolectric tests of the lesson and certificate screens, run after signing in and syncing the
 * first programme from PortalStandIn. They follow list taps from the lessons menu item through
 * Link screens to Connect and check the WebView body. They check that an unknown chapter loads
 * empty data and that the certificate page URL is built from MyCert and the phone.
 */
package org.daldania.login;

import static org.daldania.login.PortalStandIn.PHONE;
import static org.daldania.login.PortalStandIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.daldania.login.str.Urls;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {

    /**
     * This text is expected somewhere in the synced Routing chapter body.
     */
    private static final String ROUTING = "Routers pass packets";

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts with the user and the first programme
        // stored.
        PortalStandIn.signInAndSync(0);
    }

    private static MainActivity mainWith(int menuItem) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(menuItem);
        // idle runs the fragment transaction posted by the menu click, so the fragment's views
        // exist before the caller uses them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void lessonsLeadFromProgrammeThroughSubjectAndChapterToItsPage() {
        // Row 0 of the lessons list is Computer Studies. Row 1 of its subjects is Networks, and
        // row 1 of Networks' chapters is Routing, whose tap opens Connect rather than another
        // Link.
        Intent subjects = tap(mainWith(R.id.nav_lesson), 0);
        assertEquals("Computer Studies", subjects.getStringExtra("id"));
        Intent chapters = tap(Robolectric.buildActivity(Link.class, subjects).setup().get(), 1);
        assertEquals("Networks", chapters.getStringExtra("id"));
        Intent page = tap(Robolectric.buildActivity(Link.class, chapters).setup().get(), 1);
        assertEquals(Connect.class.getName(), page.getComponent().getClassName());
        assertEquals("Routing", page.getStringExtra("id"));

        Connect connect = Robolectric.buildActivity(Connect.class, page).setup().get();
        // The shadow records the HTML passed to loadDataWithBaseURL, so the test can check the
        // body.
        assertTrue(shadowOf((WebView) connect.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains(ROUTING));
    }

    @Test
    public void linkInContentModeLoadsTheChapterBody() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Link.class)
                .putExtra("data", "content").putExtra("id", "Routing");
        Link link = Robolectric.buildActivity(Link.class, intent).setup().get();
        assertTrue(shadowOf((WebView) link.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains(ROUTING));
    }

    @Test
    public void aChapterWithoutAStoredPageOpensEmpty() {
        // One intent is reused for both screens; only its target class changes.
        Intent intent = new Intent().putExtra("data", "content").putExtra("id", "Unsynced chapter");
        for (Class<? extends Activity> screen : Arrays.asList(Connect.class, Link.class)) {
            intent.setClass(RuntimeEnvironment.getApplication(), screen);
            WebView page = (WebView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.webview);
            // Empty data means the screen loaded no body for the chapter.
            assertEquals("", shadowOf(page).getLastLoadDataWithBaseURL().data);
        }
    }

    @Test
    public void certificateLoadsThePageOfTheStoredUid() {
        WebView page = (WebView) mainWith(R.id.nav_certificate).findViewById(R.id.webview);
        // The phone goes into the q parameter of the MyCert URL.
        assertEquals(Urls.MyCert + "?q=" + PHONE, shadowOf(page).getLastLoadedUrl());
    }
}

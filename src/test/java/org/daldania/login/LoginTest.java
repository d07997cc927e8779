/*
 * Tests sign-in against PortalStandIn. The launcher with no user hands over to LoginActivity and
 * finishes. A successful login stores the user and profile, which the home screen then shows.
 * Empty or refused credentials store nothing.
 */
package org.daldania.login;

import static org.daldania.login.PortalStandIn.PHONE;
import static org.daldania.login.PortalStandIn.await;
import static org.daldania.login.PortalStandIn.login;
import static org.daldania.login.PortalStandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.daldania.login.db.DB;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private DB db;

    @Before
    public void setUp() throws Exception {
        // start launches the server only on its first call, so the tests share one server across
        // the run.
        PortalStandIn.start();
        db = new DB(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launcherWithoutUserOpensLogin() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginStoresUserAndProfileThenHomeShowsIt() {
        // PHONE with "secret12" is the pair the test server accepts. nextStarted waits for the
        // asynchronous reply.
        Intent programs = nextStarted(login(PHONE, "secret12"));
        assertEquals(Programs.class.getName(), programs.getComponent().getClassName());
        assertEquals(PHONE, programs.getStringExtra("phone"));
        assertEquals("Amina Otieno", db.getUserDetails().get("name"));
        // With a user now stored, LoginActivity finishes itself in onCreate.
        assertTrue(Robolectric.setupActivity(LoginActivity.class).isFinishing());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // idle lets the home fragment transaction run, so its text fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Amina Otieno", ((TextView) main.findViewById(R.id.fname)).getText().toString());
        assertEquals(PHONE, ((TextView) main.findViewById(R.id.phone)).getText().toString());
        assertEquals("12 Lake Road, Kisumu", ((TextView) main.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void refusedLoginStoresNothing() {
        // An empty password is refused locally, so no request goes out and the toast shows at
        // once.
        login(PHONE, "");
        assertEquals("Please enter your phone and password", ShadowToast.getTextOfLatestToast());

        login(PHONE, "wrong");
        // A wrong password reaches the server, so the test waits for the error_msg toast that
        // comes back.
        await(() -> "Incorrect phone or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, db.getRowCount());
        Cursor profile = db.getPersonal();
        assertEquals(0, profile.getCount());
        profile.close();
    }
}

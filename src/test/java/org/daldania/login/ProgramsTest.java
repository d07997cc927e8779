/*
 * Tests Programs opened with a PHONE extra against PortalStandIn. It stores and lists the server's
 * two programmes, then starts LoginActivity. When the server is down it shows the connection toast
 * and stores nothing. Syncing a tapped programme stores its subjects, chapters, content and
 * questions, and syncing a second programme adds its own rows.
 */
package org.daldania.login;

import static org.daldania.login.PortalStandIn.PHONE;
import static org.daldania.login.PortalStandIn.await;
import static org.daldania.login.PortalStandIn.count;
import static org.daldania.login.PortalStandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.daldania.login.db.DB;
import org.daldania.login.quiz.QuizDbHelper;

@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {

    private DB db;

    @Before
    public void setUp() throws Exception {
        PortalStandIn.start();
        db = new DB(RuntimeEnvironment.getApplication());
    }

    private Programs programs() {
        // Builds the same kind of intent LoginActivity sends, carrying the phone extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Programs.class).putExtra("phone", PHONE);
        return Robolectric.buildActivity(Programs.class, intent).setup().get();
    }

    @Test
    public void programmesAreStoredListedAndLoginOpens() {
        Programs programs = programs();
        // With no user stored, Programs still fills the table and list and then starts
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(programs).getComponent().getClassName());
        assertEquals(2, count(db.getPrograme()));
        ListView list = programs.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void portalDownShowsToastAndStoresNothing() throws Exception {
        // Stopping the server makes the request fail. The finally block restarts it, and because
        // start reuses the port recorded in portal.url, later tests still reach it.
        PortalStandIn.stop();
        try {
            programs();
            await(() -> "Device is not connected to Internet".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, count(db.getPrograme()));
        } finally {
            PortalStandIn.start();
        }
    }

    /** Taps a row of the programme list, syncs it and returns the programme that the tap sent. */
    private static String tapAndSync(Programs programs, int position) {
        // The shared helper already asserts that the sync ends by starting MainActivity. Here the
        // test also checks that the sync intent targets Programs and carries the phone and the
        // programme in "id".
        Intent sync = PortalStandIn.tapAndSync(programs, position);
        assertEquals(Programs.class.getName(), sync.getComponent().getClassName());
        assertEquals(PHONE, sync.getStringExtra("phone"));
        return sync.getStringExtra("id");
    }

    @Test
    public void tappedProgrammeIsRegisteredAndItsLessonsAndQuestionsJoin() {
        Programs programs = programs();
        // Consumes the LoginActivity start, so the tap's nextStarted returns the sync intent and
        // not that one.
        nextStarted(programs);
        assertEquals("Computer Studies", tapAndSync(programs, 0));
        assertEquals(2, count(db.getSubject("Computer Studies")));
        assertEquals(2, count(db.getChapters("Networks")));
        Cursor content = db.getContent("Routing");
        assertTrue(content.moveToFirst());
        assertTrue(content.getString(content.getColumnIndex("cbody")).contains("Routers pass packets"));
        content.close();
        // The first programme brings three quiz questions.
        assertEquals(3, count(new QuizDbHelper(RuntimeEnvironment.getApplication()).getQuestions()));

        // Tapping row 1 of the same list syncs the second programme on top of the first.
        assertEquals("Business Studies", tapAndSync(programs, 1));
        assertEquals(2, count(db.getSubject("Business Studies")));
        assertEquals(2, count(db.getChapters("Accounting")));
        assertEquals(1, count(db.getContent("Ledgers")));
        assertEquals(2, count(db.getChapters("Programming")));
    }
}

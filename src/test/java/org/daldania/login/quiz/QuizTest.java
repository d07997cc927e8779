/*
 * Quiz tests run after signInAndSync(0), which stores three questions. takeQuiz opens the quiz
 * from the main menu, answers each question right or wrong, and returns the intent the quiz starts
 * next. The tests cover scoring and upload from EndTest, a second attempt through Restart, the
 * toast when nothing is chosen, stored answers leading to Restart with its retake and upload
 * buttons, and EndTest sending nothing without a network. certificate() fetches the server's
 * certificate page to confirm the uploaded score.
 */
package org.daldania.login.quiz;

import static org.daldania.login.PortalStandIn.PHONE;
import static org.daldania.login.PortalStandIn.await;
import static org.daldania.login.PortalStandIn.count;
import static org.daldania.login.PortalStandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.daldania.login.MainActivity;
import org.daldania.login.PortalStandIn;
import org.daldania.login.R;
import org.daldania.login.Restart;
import org.daldania.login.db.DB;
import org.daldania.login.str.Urls;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Index chosen - 1 maps an option number from 1 to 4 to its radio button id.
     */
    private static final int[] OPTIONS = {R.id.option1, R.id.option2, R.id.option3, R.id.option4};

    private DB db;

    @Before
    public void setUp() throws Exception {
        // Every test starts signed in with the first programme's questions stored.
        PortalStandIn.signInAndSync(0);
        db = new DB(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the quiz from the main screen's menu and answers every question, that many of the
     * first ones right and the others wrong; returns the intent that the quiz then starts.
     */
    private Intent takeQuiz(int right) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_quiz);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, nextStarted(main)).setup().get();
        // A second cursor over the same table, read in the same order as the quiz's own cursor, so
        // row positions line up with the questions shown.
        Cursor questions = new QuizDbHelper(quiz).getQuestions();
        // Starting before the first row, moveToNext visits each row once, and each click advances
        // the quiz by one question.
        while (questions.moveToNext()) {
            int answer = questions.getInt(questions.getColumnIndex("answer_nr"));
            // Rows at positions below right get the correct option. The others get answer % 4 + 1,
            // which is always different: answer 4 gives 1, and answer 2 gives 3. takeQuiz(1)
            // therefore scores 1 of 3.
            int chosen = questions.getPosition() < right ? answer : answer % 4 + 1;
            ((RadioButton) quiz.findViewById(OPTIONS[chosen - 1])).setChecked(true);
            quiz.findViewById(R.id.next).performClick();
        }
        questions.close();
        // After the last click the quiz starts EndTest.
        return nextStarted(quiz);
    }

    private static String certificate() throws Exception {
        // Reads the certificate page over HTTP, the same URL that the certificate screen loads.
        try (InputStream page = new URL(Urls.MyCert + "?q=" + PHONE).openStream()) {
            return new String(page.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void quizStoresAnswersAndUploadShowsScore() throws Exception {
        // One right answer of three gives score 1, and each of the three answers is stored.
        Intent end = takeQuiz(1);
        assertEquals(EndTest.class.getName(), end.getComponent().getClassName());
        assertEquals(1, end.getIntExtra("extraScore", -1));
        assertEquals(3, count(db.getAllQ()));

        EndTest endTest = Robolectric.buildActivity(EndTest.class, end).setup().get();
        // button3 sends the score. text2 shows it only once the reply arrives, hence the wait.
        endTest.findViewById(R.id.button3).performClick();
        TextView score = endTest.findViewById(R.id.text2);
        await(() -> "You have score 1".equals(score.getText().toString()));
        assertEquals("1", db.TestStatus().get("score"));
        assertTrue(certificate().contains("Score: 1"));
    }

    @Test
    public void aSecondAttemptShowsAndUploadsItsOwnScore() throws Exception {
        Robolectric.buildActivity(EndTest.class, takeQuiz(1)).setup().get().findViewById(R.id.button3).performClick();
        // Waits until the first score is marked with status 1, then button4 on Restart clears the
        // answers for a retake.
        await(() -> "1".equals(db.TestStatus().get("status")));
        Robolectric.setupActivity(Restart.class).findViewById(R.id.button4).performClick();

        EndTest endTest = Robolectric.buildActivity(EndTest.class, takeQuiz(3)).setup().get();
        // On this second attempt EndTest shows the upload_score text instead of a score.
        assertEquals(endTest.getString(R.string.upload_score),
                ((TextView) endTest.findViewById(R.id.text2)).getText().toString());
        Robolectric.setupActivity(Restart.class).findViewById(R.id.button5).performClick();
        // button5 on Restart uploads; the test waits until both tscore rows have status 1.
        await(() -> count(db.getReadableDatabase().rawQuery("SELECT * FROM tscore WHERE status = 1", null)) == 2);
        assertTrue(certificate().contains("Score: 3"));
    }

    @Test
    public void nothingChosenStoresNothing() {
        // No answers are stored yet, so the quiz shows its first question instead of leaving for
        // Restart.
        QuizActivity quiz = Robolectric.setupActivity(QuizActivity.class);
        quiz.findViewById(R.id.next).performClick();
        assertEquals("Please choose an answer", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(db.getAllQ()));
    }

    @Test
    public void storedAnswersOpenRestartToRetakeOrUpload() {
        takeQuiz(1);
        // The answers stored by takeQuiz send a new quiz straight to Restart.
        QuizActivity again = Robolectric.setupActivity(QuizActivity.class);
        assertEquals(Restart.class.getName(), nextStarted(again).getComponent().getClassName());

        Restart restart = Robolectric.setupActivity(Restart.class);
        restart.findViewById(R.id.button5).performClick();
        await(() -> "1".equals(db.TestStatus().get("status")));

        restart.findViewById(R.id.button4).performClick();
        // button4 removes every stored answer and starts the quiz again.
        assertEquals(0, count(db.getAllQ()));
        assertEquals(QuizActivity.class.getName(), nextStarted(restart).getComponent().getClassName());
    }

    @Test
    public void endTestWithoutNetworkSendsNothing() throws Exception {
        Intent end = takeQuiz(1);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, EndTest sees no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        EndTest endTest = Robolectric.buildActivity(EndTest.class, end).setup().get();
        endTest.findViewById(R.id.button3).performClick();
        assertEquals("You don't have internet connection.Make sure you're connected to internet",
                ShadowToast.getTextOfLatestToast());
        // An empty map means no score row was stored.
        assertTrue(db.TestStatus().isEmpty());
    }
}

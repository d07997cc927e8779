/*
 * Sends the user to Restart when DB.getAllQ returns any row. Otherwise it steps a cursor through
 * QuizDbHelper's questions, showing the current row's question and four options. On each Next it
 * stores the chosen option number in DB as not synced, adds one to score when that number equals
 * answer_nr, and moves on. After the last row it stores the score with insertHS and starts EndTest
 * with the score as "extraScore". The cursor stays open across clicks and is closed when the quiz
 * ends or finds no rows.
 */
package org.daldania.login.quiz;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.daldania.login.R;
import org.daldania.login.Restart;
import org.daldania.login.db.DB;
import org.daldania.login.str.Strings;

/**
 * Shows the stored questions one at a time and stores each answer; the score goes to EndTest.
 * Answers of an earlier attempt send the user to Restart instead.
 */
public class QuizActivity extends AppCompatActivity {

    private DB db;
    private Cursor questions;
    private TextView question;
    private RadioGroup options;
    private RadioButton[] buttons;
    /**
     * Counts the answers so far that equal answer_nr. It lives only in this instance.
     */
    private int score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DB(this);
        Cursor answers = db.getAllQ();
        int answered = answers.getCount();
        answers.close();
        // A single stored answer is enough, even from an attempt left unfinished.
        if (answered != 0) {
            startActivity(new Intent(getApplicationContext(), Restart.class));
            finish();
            return;
        }
        questions = new QuizDbHelper(this).getQuestions();
        // moveToFirst both tests for rows and positions the cursor so show() can read the first
        // one.
        if (!questions.moveToFirst()) {
            questions.close();
            Toast.makeText(getApplicationContext(), "No questions have been synchronized yet", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_quiz);
        question = findViewById(R.id.question);
        options = findViewById(R.id.options);
        // Array index i matches column "option" + (i + 1), so each button shows its own option.
        buttons = new RadioButton[] {findViewById(R.id.option1), findViewById(R.id.option2),
                findViewById(R.id.option3), findViewById(R.id.option4)};
        Button next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        show();
    }

    private void show() {
        // getPosition is zero-based: the first of three rows gives "Question 1 of 3".
        setTitle("Question " + (questions.getPosition() + 1) + " of " + questions.getCount());
        question.setText(questions.getString(questions.getColumnIndex("question")));
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setText(questions.getString(questions.getColumnIndex("option" + (i + 1))));
        }
        // Clearing the check keeps the last choice from carrying over, and next() relies on NO_ID
        // to detect that nothing is chosen.
        options.clearCheck();
    }

    /**
     * Stores the chosen option's number (1 to 4) for the current question and moves on; after the
     * last question the score is stored and EndTest opens.
     */
    private void next() {
        int checked = options.getCheckedRadioButtonId();
        if (checked == View.NO_ID) {
            Toast.makeText(getApplicationContext(), "Please choose an answer", Toast.LENGTH_LONG).show();
            return;
        }
        // The number comes from the checked button's child index, not its id. A button at child
        // index 2 gives 3.
        int sel = options.indexOfChild(findViewById(checked)) + 1;
        // Each answer is stored before it is scored and before the cursor moves, so every answered
        // question has a row.
        db.insertAll(questions.getInt(questions.getColumnIndex(Strings.ID)), String.valueOf(sel),
                Strings.NAME_NOT_SYNCED_WITH_SERVER);
        if (sel == questions.getInt(questions.getColumnIndex("answer_nr"))) {
            score++;
        }
        // moveToNext returns false after the last row, which ends the quiz.
        if (questions.moveToNext()) {
            show();
            return;
        }
        questions.close();
        db.insertHS(score);
        Intent intent = new Intent(getApplicationContext(), EndTest.class);
        intent.putExtra("extraScore", score);
        startActivity(intent);
        // Finishing keeps Back on EndTest from returning to a spent cursor.
        finish();
    }
}

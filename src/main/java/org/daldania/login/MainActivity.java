/*
 * Sends the launch to LoginActivity when DB holds no user row, finishing before any layout is set.
 * Otherwise it puts HomeFragment in the container. Each options menu item then replaces that
 * fragment, except the quiz item, which starts QuizActivity as its own screen.
 */
package org.daldania.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.daldania.login.db.DB;
import org.daldania.login.quiz.QuizActivity;
import org.daldania.login.ui.certificate.Certificate;
import org.daldania.login.ui.home.HomeFragment;
import org.daldania.login.ui.lesson.Lesson;

/**
 * The launcher. Without a stored user it hands over to the login screen; otherwise it shows the
 * profile, and its menu switches to the lessons, the certificate or the quiz.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new DB(this).getRowCount() == 0) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores the fragment already in the container,
        // so home is added only on first creation.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            show(new HomeFragment());
        } else if (id == R.id.nav_lesson) {
            show(new Lesson());
        } else if (id == R.id.nav_certificate) {
            show(new Certificate());
        } else if (id == R.id.nav_quiz) {
            startActivity(new Intent(getApplicationContext(), QuizActivity.class));
        } else {
            // Ids not handled here go to the superclass. The handled ones return true to consume
            // the click.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void show(Fragment fragment) {
        // replace drops the fragment shown before, and nothing is added to the back stack, so Back
        // leaves the activity rather than returning to the earlier fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}

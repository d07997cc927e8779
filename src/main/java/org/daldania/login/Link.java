/*
 * Link is one screen used in three modes, chosen by the "data" extra and keyed by the "id" extra.
 * Mode "learn" lists subject names, and tapping a row relaunches Link in "learnC" mode for that
 * name. Mode "learnC" lists chapter names, and tapping a row opens Connect with that chapter. Mode
 * "content" renders a chapter's stored markup in a WebView. The db helper and the current list
 * adapter are shared across the modes, and onDestroy releases both.
 */
package org.daldania.login;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.daldania.login.db.DB;
import org.daldania.login.str.Strings;

public class Link extends AppCompatActivity {
    private DB db;
    private String classthis, subjecthis;
    private Strings str, gfca, gsca, gexm;
    private SimpleCursorAdapter adapter;
    private ListView mylist;
    Dialog myDialog;
    WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        db = new DB(this);
        myDialog = new Dialog(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String data = extras.getString("data");
            // Any other value matches no case, so the screen stays empty and untitled; each mode
            // uses "id" both as its query key and as the title.
            switch (data) {
                case "learn":
                    subjecthis = extras.getString("id");
                    setTitle(subjecthis);
                    learn(subjecthis);
                    break;
                case "learnC":
                    subjecthis = extras.getString("id");
                    setTitle(subjecthis);
                    learnC(subjecthis);
                    break;
                case "content":
                    subjecthis = extras.getString("id");
                    setTitle(subjecthis);
                    Contents(subjecthis);
                    break;
            }
        }
    }

    private void learn(String subjecthis) {
        Cursor cursor = db.getSubject(subjecthis);
        String[] from = new String[] {"sname"};
        int[] to = new int[] {R.id.classes};
        // The adapter copies the sname column into the classes view of each singlecol row, and the
        // cursor needs an _id column, as SimpleCursorAdapter requires.
        adapter = new SimpleCursorAdapter(this, R.layout.singlecol, cursor, from, to, 0);
        mylist = findViewById(R.id.list);
        mylist.setAdapter(adapter);

        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //current click item
                TextView lname = view.findViewById(R.id.classes);
                Toast.makeText(getApplicationContext(), lname.getText(), Toast.LENGTH_LONG).show();
                Bundle bun = new Bundle();
                bun.putString("data","learnC");
                bun.putString("id",String.valueOf(lname.getText()));
                // Starts a new Link instance in learnC mode on top of this one, so Back returns to
                // the subject list.
                Intent intent = new Intent(getApplicationContext(),Link.class);
                intent.putExtras(bun);
                startActivity(intent);
            }
        });
    }

    private void learnC(String subjecthis) {
        // Chapters are looked up by the subject name that the previous screen passed in.
        Cursor cursor = db.getChapters(subjecthis);
        String[] from = new String[] {"cname"};
        int[] to = new int[] {R.id.classes};
        adapter = new SimpleCursorAdapter(this, R.layout.singlecol, cursor, from, to, 0);
        mylist = findViewById(R.id.list);
        mylist.setAdapter(adapter);

        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //current click item
                TextView lname = view.findViewById(R.id.classes);
                Toast.makeText(getApplicationContext(), lname.getText(), Toast.LENGTH_LONG).show();
                Bundle bun = new Bundle();
                bun.putString("data","content");
                bun.putString("id",String.valueOf(lname.getText()));
                // Connect reads only "id", so the "data" extra it receives has no effect there.
                Intent intent = new Intent(getApplicationContext(),Connect.class);
                intent.putExtras(bun);
                startActivity(intent);
            }
        });
    }
    private void Contents(String id) {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.clearCache(true);
        db = new DB(this);
        Cursor cursor = db.getContent(id);
        // The column index is looked up by name; with no matching row, an empty string is loaded
        // instead.
        String htmlCSS = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("cbody")) : "";
        cursor.close();
        webView.loadDataWithBaseURL(null, htmlCSS, "text/html", "UTF-8", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list modes' adapter holds an open cursor.
        if (adapter != null) {
            // In content mode the adapter stays null, and that mode's cursor was already closed in
            // Contents.
            adapter.getCursor().close();
        }
        // The database is closed after the cursor it produced.
        db.close();
    }
}

package org.daldania.login;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.daldania.login.db.DB;
import org.daldania.login.str.Strings;

/**
 * Shows the stored HTML body of one chapter, keyed by the "id" extra.
 */
public class Connect extends AppCompatActivity  {
    private DB db;
    private Strings str;
    private String classthis, subjecthis;
    private Button boo;
    private SimpleCursorAdapter adapter;
    private TextView text;
    private ListView mylist;
    Dialog myDialog;
    String val = null;
    WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        text = findViewById(R.id.txt);
        db = new DB(this);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry an "id" string; Link sends the chapter name that was
        // tapped.
        String id = extras.getString("id");
        Contents(id);
    }
    private void Contents(String id) {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        setTitle(String.valueOf(id));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.clearCache(true);
        db = new DB(this);
        Cursor cursor = db.getContent(id);
        // Only the first matching row is read; its cbody column is the full page markup. A chapter
        // with no stored page shows an empty page.
        String htmlCSS = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("cbody")) : "";
        cursor.close();
        // The markup is loaded as given, declared as UTF-8 HTML; with a base URL, # and % in it
        // stay plain characters.
        webView.loadDataWithBaseURL(null, htmlCSS, "text/html", "UTF-8", null);
    }
}

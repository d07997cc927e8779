/*
 * Shows the user's certificate page in a WebView. onCreateView reads the stored user details,
 * takes the "uid" entry and loads Urls.MyCert with that value as the q query parameter, with
 * JavaScript enabled. Lessons builds a two-column list from db.getAllP, in which tapping a row
 * opens Link with the row's text as the id extra.
 */
package org.daldania.login.ui.certificate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.daldania.login.Link;
import org.daldania.login.R;
import org.daldania.login.db.DB;
import org.daldania.login.str.Strings;
import org.daldania.login.str.Urls;

public class Certificate extends Fragment {

    private DB db;
    private ListView mylist;
    private String phone;
    private SimpleCursorAdapter adapter;
    private Strings str;
    private String IP;
    private WebView web;
    private HashMap<String, String> user = new HashMap<>();
    private SharedPreferences Session;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        db = new DB(getContext());
        user = db.getUserDetails();
        // Despite the field name, this holds the "uid" entry, which becomes the q parameter of the
        // certificate URL.
        phone = user.get("uid");

        View root = inflater.inflate(R.layout.fragment_certificate, null);
        mylist = root.findViewById(R.id.list);
        web = root.findViewById(R.id.webview);
        web.getSettings().setJavaScriptEnabled(true);
        WebViewClient webClient = new WebViewClient();
        // With a WebViewClient set, links followed inside the page load in this WebView instead of
        // being handed to another app.
        web.setWebViewClient(webClient);
        // The value is appended without URL encoding; a uid of 42 gives certificate.php?q=42, and
        // a missing uid gives q=null.
        web.loadUrl(Urls.MyCert+"?q="+phone);

        return root;
    }

    private void Lessons(){
        Cursor cursor = db.getAllP();
        // from and to pair up by index: the qid column fills R.id.first and the sel column fills
        // R.id.second.
        String[] from={Strings.Qid,Strings.Sel};
        int[] to={R.id.first,R.id.second};

        adapter = new SimpleCursorAdapter(getContext(),R.layout.doublecol,
                cursor,from,to,0);
        mylist.setAdapter(adapter);
        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView t = view.findViewById(R.id.classes);
                Toast.makeText(getContext(), t.getText(), Toast.LENGTH_LONG).show();
                Bundle bundle = new Bundle();
                bundle.putString("data","learn");
                // Link receives "data"="learn" and, as "id", the text of the tapped row's classes
                // view.
                bundle.putString("id", String.valueOf(t.getText()));
                Intent intnt= new Intent(getContext(), Link.class);
                intnt.putExtras(bundle);
                startActivity(intnt);
            }
        });
    }
}

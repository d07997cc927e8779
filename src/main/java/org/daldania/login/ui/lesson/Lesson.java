/*
 * Lists the programmes from db.getPrograme and opens Link for the one the user taps. onCreateView
 * creates the database helper, finds the list and calls Lessons, which binds each row's Programe
 * column to the classes view of the singlecol layout. A tap toasts the programme name and starts
 * Link with "data"="learn" and "id" set to that name. onDestroyView closes the list's cursor and
 * the helper, so each new view creates both again.
 */
package org.daldania.login.ui.lesson;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.daldania.login.Link;
import org.daldania.login.R;
import org.daldania.login.db.DB;
import org.daldania.login.str.Strings;

public class Lesson extends Fragment {

    private DB db;
    private ListView mylist;
    private SimpleCursorAdapter adapter;
    private Strings str;
    private String IP;
    private SharedPreferences Session;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        db = new DB(getContext());
        View root = inflater.inflate(R.layout.fragment_lesson, null);
        mylist = root.findViewById(R.id.list);
        // Lessons uses both db and mylist, so it must run after both are assigned.
        Lessons();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's cursor and the helper opened for this view go with it.
        adapter.getCursor().close();
        db.close();
    }

    private void Lessons(){
        Cursor cursor = db.getPrograme();
        String[] from={Strings.Programe};
        int[] to={R.id.classes};

        // Flag 0 registers no content observer, so the list is not refreshed when the table
        // changes; the cursor stays open until onDestroyView closes it.
        adapter = new SimpleCursorAdapter(getContext(),R.layout.singlecol,
                cursor,from,to,0);
        mylist.setAdapter(adapter);
        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's classes view holds the programme name bound from the Programe
                // column.
                TextView t = view.findViewById(R.id.classes);
                Toast.makeText(getContext(), t.getText(), Toast.LENGTH_LONG).show();
                Bundle bundle = new Bundle();
                bundle.putString("data","learn");
                // The id extra carries the programme name, not the row id; a row showing "Science"
                // sends id "Science".
                bundle.putString("id", String.valueOf(t.getText()));
                Intent intnt= new Intent(getContext(), Link.class);
                intnt.putExtras(bundle);
                startActivity(intnt);
            }
        });
    }
}

/*
 * Shows the user's full name, phone and address in three TextViews. It reads them from the first
 * row of db.getPersonal and closes the cursor before filling the views.
 */
package org.daldania.login.ui.home;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.daldania.login.R;
import org.daldania.login.db.DB;
import org.daldania.login.str.Strings;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private DB db;
    private ListView mylist;
    private SimpleCursorAdapter adapter;
    private Strings str;
    private String fullname;
    private String address;
    private String phone;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_home, null);
        mylist = root.findViewById(R.id.list);
        db = new DB(getContext());

        Cursor cursor = db.getPersonal();
        // With no row, the three fields stay null, and TextView.setText(null) shows empty text.
        if (cursor.moveToFirst()){

            fullname = cursor.getString(cursor.getColumnIndex(Strings.full_Name));
            phone = cursor.getString(cursor.getColumnIndex(Strings.Phone));
            address = cursor.getString(cursor.getColumnIndex(Strings.Address));
        }
        // The values were copied into strings, so the cursor can close before the views are
        // filled.
        cursor.close();

        TextView fname = root.findViewById(R.id.fname);
        TextView uphone = root.findViewById(R.id.phone);
        TextView uaddress = root.findViewById(R.id.address);
        fname.setText(fullname);
        uphone.setText(phone);
        uaddress.setText(address);
        return root;
    }
}

/*
 * Screen shown after a quiz, with two buttons. One calls db.delOldAns, opens QuizActivity and
 * finishes this screen. The other uploads each row from db.getAllQ as its own Volley POST,
 * carrying the question id, the selection, the stored phone number and the newest score. Each
 * reply without an error runs db.updateAStatus. Uploads start only when the active network is
 * Wi-Fi or mobile.
 */
package org.daldania.login;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.daldania.login.db.DB;
import org.daldania.login.quiz.QuizActivity;
import org.daldania.login.str.Urls;

public class Restart extends AppCompatActivity {
    private HashMap<String, String> user = new HashMap<String, String>();
    private String phone;
    int scoreg;
    private DB db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restart);

        final Button restart = findViewById(R.id.button4);
        final Button sync = findViewById(R.id.button5);
        db = new DB(this);
        // The map from getUserDetails must hold a "phone" key; get returns null otherwise, and the
        // uploads would then send the text "null".
        user = db.getUserDetails();
        // The user's stored phone number is sent as the phone number in uploads.
        phone = user.get("phone");
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Old answers are cleared before QuizActivity starts. finish removes this screen,
                // so back does not return to it.
                db.delOldAns();
                Intent ini = new Intent(getApplicationContext(), QuizActivity.class);
                startActivity(ini);
                Restart.this.finish();
            }
        });

        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sync();
            }
        });
    }

    public void sync(){

        ConnectivityManager cmg = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netIntf = cmg.getActiveNetworkInfo();
        // There are three outcomes: no active network shows a message; Wi-Fi or mobile uploads;
        // any other network type does nothing and shows no message.
        if (netIntf != null) {
            if (netIntf.getType() == ConnectivityManager.TYPE_WIFI || netIntf.getType() == ConnectivityManager.TYPE_MOBILE) {
                int qid, sel;
                // Each row needs "qid" and "sel" columns. getColumnIndex returns -1 for a missing
                // column, and getInt then throws.
                final Cursor cursor = db.getAllQ();
                if (cursor.moveToFirst()) {
                    do {
                        qid = cursor.getInt(cursor.getColumnIndex("qid"));
                        sel = cursor.getInt(cursor.getColumnIndex("sel"));
                        // Requests are only queued here. The loop and the cursor close finish
                        // before any reply arrives, which is why the two values are copied into
                        // ints first.
                        uploadAnswers(qid,sel);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        }else{

            Toast.makeText(
                    getApplicationContext(),
                    "You don't have internet connection.Make sure you're connected to internet",Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Posting data to server
     */

    private void uploadAnswers(final int qid, final int sel) {


        StringRequest sr = new StringRequest(   Request.Method.POST, Urls.myAnswers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if(!error){
                        // updateAStatus takes no qid, so every successful reply makes the same
                        // call, whichever answer it belongs to.
                        db.updateAStatus();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any VolleyError shows this text, including an HTTP error status from the server.
                Toast.makeText(getApplicationContext(), "Device is not connected to Internet", Toast.LENGTH_LONG).show();
            }
        }
        ) {

            protected Map<String, String> getParams() throws AuthFailureError {

                // getParams runs when Volley builds the request body, so the score is read at send
                // time from the newest score row. TestStat must return at least one row with a
                // "score" column.
                Cursor cursor = db.TestStat();
                // The last row of TestStat is taken as the newest score. On an empty cursor
                // moveToLast returns false, and the getInt below throws.
                cursor.moveToLast();

                Map<String, String> map = new HashMap<String, String>();
                map.put("qid",String.valueOf(qid));
                map.put("sel",String.valueOf(sel));
                map.put("phone", String.valueOf(phone));
                map.put("score", String.valueOf(cursor.getInt(cursor.getColumnIndex("score"))));
                cursor.close();

                return map;

            }


        };
        // Each answer is queued separately, so a three-row table sends three requests and may get
        // three replies in any order.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);

    }
}

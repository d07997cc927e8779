/*
 * Shows the score for a finished test and uploads the locally stored answers to the server, one
 * request per answer. onCreate reads the score from the "extraScore" intent extra and shows a
 * stored score when the newest test-status row is marked synced. It also loads the user's phone
 * number and wires the button to sync. sync checks for a Wi-Fi or mobile connection, walks every
 * row of db.getAllQ and calls uploadAnswers for each one. That method posts qid, sel, phone and
 * the intent score to Urls.myAnswers, and a reply whose "error" field is false runs
 * db.updateAStatus and shows the intent score.
 */
package org.daldania.login.quiz;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
import org.daldania.login.R;
import org.daldania.login.VolleySingleton;
import org.daldania.login.db.DB;
import org.daldania.login.str.Strings;
import org.daldania.login.str.Urls;

public class EndTest extends AppCompatActivity {

    private DB db;
    private String phone;
    private HashMap<String, String> user = new HashMap<>();
    /**
     * Score handed in by the launching intent; it is shown in text2 after each successful upload.
     */
    int scoreg;
    /**
     * Kept so getParams can read the score again when Volley builds each request body.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        bundle = intent.getExtras();
        // Bundle.getInt gives 0 when the extras hold no "extraScore" key.
        scoreg = bundle.getInt("extraScore");

        setTitle("Score");
        setContentView(R.layout.activity_end_test);

        Button sync = findViewById(R.id.button3);

        db = new DB(this);
        Cursor res = db.TestStat();
        // The stored score is shown only when a test-status row exists and the newest one's
        // status is 1; otherwise text2 keeps its layout text.
        if (res.getCount() != 0){
            res.moveToLast();
            int rStatus = res.getInt(res.getColumnIndex("status"));
            if (rStatus == Strings.NAME_SYNCED_WITH_SERVER){
                int score = res.getInt(res.getColumnIndex("score"));
                TextView txtScore = findViewById(R.id.text2);
                txtScore.setText("You have score " +score);
            }
        }
        // Closed before the user details are read, because the score text has already been set
        // from it.
        res.close();

        user = db.getUserDetails();
        // The stored phone number is what gets sent as the phone parameter on every upload.
        phone = user.get("phone");

        sync.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sync();
                    }
                }
        );
    }

    public void sync() {
        //Checking internet is available
        NetworkInfo network = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network means no connection and shows the toast; a connected network of
        // another type, such as Ethernet, passes this check, but the inner test then skips the
        // upload without any message.
        if (network != null) {
            //Checks the internet connection type
            if (network.getType() == ConnectivityManager.TYPE_WIFI || network.getType() == ConnectivityManager.TYPE_MOBILE) {
                //getAllQ fetches all the stored answers from the database
                Cursor cursor = db.getAllQ();
                // An empty answer table makes moveToFirst return false, so no request is sent and
                // no message is shown.
                if (cursor.moveToFirst()) {
                    // Each row becomes its own queued request; sync runs on the main thread, where
                    // Volley delivers replies by default, so the loop and the cursor close finish
                    // before any response is handled.
                    do {
                        //Calling the method uploadAnswers to upload single record
                        uploadAnswers(
                                cursor.getInt(cursor.getColumnIndex("qid")),cursor.getInt(cursor.getColumnIndex("sel")));
                    } while (cursor.moveToNext());
                }
                // The qid and sel values were already copied into ints for each request, so
                // closing the cursor here does not affect the pending uploads.
                cursor.close();
            }
        }else{
            Toast.makeText(getApplicationContext(), "You don't have internet connection.Make sure you're connected to internet", Toast.LENGTH_LONG).show();
        }
    }

    private void uploadAnswers(final int qid,final int sel){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.myAnswers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A body that is not JSON, or that lacks a boolean "error" field, throws
                        // JSONException and shows the server-error toast; a reply with error true
                        // changes nothing.
                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            //if no error in response
                            if (!obj.getBoolean("error")) {
                                //updating the status in sqlite
                                db.updateAStatus();
                                // updateAStatus takes no answer id, so it runs again for each
                                // successful reply; with three answers, text2 is set three times
                                // to the same intent score.
                                TextView txtScore = findViewById(R.id.text2);
                                txtScore.setText("You have score " +scoreg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, such as a timeout or an HTTP error status, shows
                        // this same connection message.
                        Toast.makeText(getApplicationContext(), "Device is not connected to Internet", Toast.LENGTH_LONG).show();
                    }
                }) {
            // Volley calls this when it writes the POST body and form-encodes the map, so qid 3,
            // sel 2 and score 8 are sent as qid=3, sel=2, phone and score=8 in map order; a null
            // phone is sent as the text "null".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("qid",String.valueOf(qid));
                params.put("sel",String.valueOf(sel));
                params.put("phone", String.valueOf(phone));
                // Same value as scoreg, read again from the bundle kept in onCreate.
                params.put("score",String.valueOf(bundle.getInt("extraScore")));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
}

/*
 * Runs a chain of server syncs for the phone number passed in the launching intent. Without an
 * "id" extra, it fetches the programme list and hands each row to db.Programmes. It then binds the
 * programmes returned by db.getPrograme to the list and opens LoginActivity. Tapping a row
 * relaunches this activity with that programme's name as "id". With an "id" extra, it posts the
 * registration through Volley; a reply without error starts loopj syncs of subjects, courses,
 * contents and questions, in that order, and the last one opens MainActivity. Each loopj step
 * shows its own non-cancellable progress dialog and reassigns the shared responseHandler and
 * queryValues fields.
 */
package org.daldania.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.daldania.login.db.DB;
import org.daldania.login.quiz.QuizDbHelper;
import org.daldania.login.str.Urls;

public class Programs extends AppCompatActivity {


    private ListView mylist;
    private SimpleCursorAdapter adapter;
    /**
     * Comes from the "phone" extra. It is sent as the "phone" field by every sync after the
     * registration, and it is passed on when a list row is tapped.
     */
    private String phone;
    /**
     * Extras of the launching intent, read once in onCreate; they must exist and carry a "phone"
     * string.
     */
    Bundle bundle;
    private DB db;
    private QuizDbHelper quiz;
    /**
     * Replaced by a fresh map for each JSON row in every response parser, so a row's map holds
     * only that row's keys and nothing carries over from a previous step.
     */
    HashMap<String, String> queryValues;
    // loopj holds its response handler only weakly, so the reply of a sync that nothing else
    // holds is lost once the handler is collected: this field keeps the running one.
    private AsyncHttpResponseHandler responseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programs);
        bundle = getIntent().getExtras();
        phone = bundle.getString("phone");
        // Both helpers are created before either sync path starts, because every response parser
        // writes through them.
        db=new DB(this);
        quiz=new QuizDbHelper(this);

        // An "id" extra is the programme tapped in the list: register it and sync its lessons.
        if (bundle.getString("id") != null) {
            updatePrograme(bundle.getString("id"), phone);
        } else {
            SynSub();
        }

    }

    /*
        Downloads the list of programmes from the server
     */

    public void SynSub(){
        // Each sync builds its own AsyncHttpClient. The post is asynchronous, so SynSub returns at
        // once and the dialog stays up until one of the callbacks dismisses it.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        final ProgressDialog progressDialog = new ProgressDialog(Programs.this);
        progressDialog.setMessage("Synchoronizing Programs\n Please Wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // An empty RequestParams posts no fields. onSuccess parses and stores the reply before
        // dismissing the dialog, so the dialog stays up while the rows are handled.
        client.post(Urls.Programmes, params, responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                SubSeverresponse(response);
                progressDialog.setMessage("Programs Sync Successful ...");
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                // 404 and 500 each get their own message; every other status code falls through to
                // the connection message. The dialog is dismissed in every branch.
                if (statusCode == 404) {

                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();

                } else if (statusCode == 500) {

                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getApplicationContext(), "Device is not connected to Internet", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });

    }

    /*
        Parses the JSON array of programmes sent by the server, stores each one
        in the local database and then opens the login screen
    */
    public void SubSeverresponse(String response) {

        try {
            // The reply must be a JSON array of objects. Anything else throws JSONException, which
            // shows a message; nothing is stored and no new screen opens.
            JSONArray feedArray = new JSONArray(response);
            // Prints the row count to standard output.
            System.out.println(feedArray.length());
            // On an empty array nothing is stored, the list is not bound and no screen opens, and
            // no message is shown.
            if (feedArray.length() != 0) {
                for (int i=0; i< feedArray.length();i++) {
                    // Each element must be a JSON object with "id" and "program" keys;
                    // JSONObject.get throws JSONException when a key is absent.
                    JSONObject jsonObj = (JSONObject) feedArray.get(i);
                    queryValues = new HashMap<String, String>();
                    // Values are kept as strings through toString, so a numeric id of 7 is stored
                    // as "7".
                    queryValues.put("_id", jsonObj.get("id").toString());
                    queryValues.put("programe", jsonObj.get("program").toString());
                    db.Programmes(queryValues);

                }
                // Lessons binds the list first and LoginActivity is started after it, so the bound
                // list stays on this screen beneath the login screen.
                Lessons();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));


            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posting data to server
     */

    private void updatePrograme(final String prog, final String phone) {


        // The registration uses Volley rather than loopj. Its listeners run on the main thread, so
        // the SynSubject call below can show its dialog directly.
        StringRequest sr = new StringRequest(Request.Method.POST, Urls.MyRegprog, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply that is not a JSON object, or that has no "error" field readable as
                    // a boolean, ends in the catch below with the server message.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // Passes the phone number this method received. Later steps read the phone
                        // field, which onCreate filled from the same extra.
                        SynSubject(phone);
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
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
            // Volley calls getParams when it builds the POST body, so the two fields are sent
            // form-encoded.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("programe", prog);
                map.put("phone", phone);
                return map;
            }
        };
        // The subject sync starts from the reply, once the portal has stored the registration.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);

    }

    /*
        Connect to the server and receive JSON objects from it
        as a response variable. This object contains the values sent from the server
        All subjects the user is registered for
     */

    public void SynSubject(final String phone) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // String.valueOf turns a null phone into the text "null" rather than throwing.
        params.put("phone", String.valueOf(phone));
        final ProgressDialog progressDialog = new ProgressDialog(Programs.this);
        progressDialog.setMessage("Synchoronizing your registered Subject\n Please Wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // First link of a chain. Each response handler starts the next sync only when its array
        // has rows, and the chain ends in main(). An empty array stops the chain at that step
        // with no message, a parse error with one.
        client.post(Urls.mySubject, params, responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The parser runs before the dismiss; on a non-empty reply it has already posted
                // the courses request and shown that step's own dialog.
                Sever_Subject_response(response);
                progressDialog.setMessage("Programs Sync Successful ...");
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                if (statusCode == 404) {

                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();

                } else if (statusCode == 500) {

                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getApplicationContext(), "Device is not connected to Internet", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Each row needs "id", "subject" and "pid" keys. "pid" goes under the "programe" key, which
     * links the subject to its programme.
     */
    public void Sever_Subject_response(String response) {

        try {
            JSONArray feedArray = new JSONArray(response);
            System.out.println(feedArray.length());
            if (feedArray.length() != 0) {
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject jsonObj = (JSONObject) feedArray.get(i);
                    queryValues = new HashMap<String, String>();
                    queryValues.put("_id", jsonObj.get("id").toString());
                    queryValues.put("sname", jsonObj.get("subject").toString());
                    queryValues.put("programe", jsonObj.get("pid").toString());
                    db.Subject(queryValues);

                }
                // Courses are requested only after every subject row has been handed to
                // db.Subject.
                SynCouses();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
        }
    }

        /*
        Connect to the server and receive JSON objects from it
        as a response variable. This object contains the values sent from the server
        Courses of the registered subjects
     */

    public void SynCouses() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Reads the phone field, not a parameter; the value equals the number SynSubject received.
        params.put("phone", String.valueOf(phone));
        final ProgressDialog progressDialog = new ProgressDialog(Programs.this);
        progressDialog.setMessage("Synchoronizing your registered Subject\n Please Wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        client.post(Urls.myCouses, params, responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Sever_Couses_response(response);
                progressDialog.setMessage("Programs Sync Successful ...");
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                if (statusCode == 404) {

                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();

                } else if (statusCode == 500) {

                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getApplicationContext(), "Device is not connected to Internet", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();

            }
        });

    }

    /**
     * Each course row needs "name", "id" and "cid" keys.
     */
    public void Sever_Couses_response(String response) {

        try {
            JSONArray feedArray = new JSONArray(response);
            System.out.println(feedArray.length());
            if (feedArray.length() != 0) {
                for (int i=0; i< feedArray.length();i++) {
                    JSONObject jsonObj = (JSONObject) feedArray.get(i);
                    queryValues = new HashMap<String, String>();
                    queryValues.put("cname", jsonObj.get("name").toString());
                    // The server's "id" field (the subject's id) is stored under the "sname" key,
                    // "cid" under "_id" and "name" under "cname".
                    queryValues.put("sname", jsonObj.get("id").toString());
                    queryValues.put("_id", jsonObj.get("cid").toString());
                    db.Chapters(queryValues);

                }
                // Contents are requested only after every course row has been handed to
                // db.Chapters.
                SynContent();

            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
        }
    }
        /*
        Connect to the server and receive JSON objects from it
        as a response variable. This object contains the values sent from the server
        Contents that belong to the chapters of the registered subjects
     */
    public void SynContent() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("phone", String.valueOf(phone));
        final ProgressDialog progressDialog = new ProgressDialog(Programs.this);
        progressDialog.setMessage("Synchoronizing your registered Subject\n Please Wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        client.post(Urls.myContent, params, responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Sever_Content_response(response);
                progressDialog.setMessage("Programs Sync Successful ...");
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                if (statusCode == 404) {

                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();

                } else if (statusCode == 500) {

                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getApplicationContext(), "Device is not connected to Internet", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();

            }
        });

    }
    /**
     * Each content row needs "id" and "body" keys. Only these two are kept: "id" goes under
     * "cname" and "body" under "cbody".
     */
    public void Sever_Content_response(String response) {

        try {
            JSONArray feedArray = new JSONArray(response);
            System.out.println(feedArray.length());
            if (feedArray.length() != 0) {
                for (int i=0; i< feedArray.length();i++) {
                    JSONObject jsonObj = (JSONObject) feedArray.get(i);
                    queryValues = new HashMap<String, String>();
                    queryValues.put("cname", jsonObj.get("id").toString());
                    queryValues.put("cbody", jsonObj.get("body").toString());
                    db.Content(queryValues);

                }

                // Questions are requested only once every content row has been handed to
                // db.Content.
                SynQuestions();

            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
        }
    }

    /*
        Connect to the server and receive JSON objects from it
        as a response variable. This object contains the values sent from the server
        Questions that belong to the chapters of the registered subjects
     */

    public void SynQuestions(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("phone", String.valueOf(phone));
        final ProgressDialog progressDialog = new ProgressDialog(Programs.this);
        progressDialog.setMessage("Synchoronizing your registered Subject\n Please Wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        client.post(Urls.myQuestion, params, responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Sever_Questions_response(response);
                progressDialog.setMessage("Programs Sync Successful ...");
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                if (statusCode == 404) {

                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();

                } else if (statusCode == 500) {

                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getApplicationContext(), "Device is not connected to Internet", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();

            }
        });

    }
    /**
     * Rows go to quiz.Ins rather than db. The four options option_a to option_d become option1 to
     * option4, and "ans" becomes "answer_nr".
     */
    public void Sever_Questions_response(String response) {

        try {
            JSONArray feedArray = new JSONArray(response);
            System.out.println(feedArray.length());
            if (feedArray.length() != 0) {
                for (int i=0; i< feedArray.length();i++) {
                    JSONObject jsonObj = (JSONObject) feedArray.get(i);
                    queryValues = new HashMap<String, String>();
                    queryValues.put("question", jsonObj.get("question").toString());
                    queryValues.put("option1", jsonObj.get("option_a").toString());
                    queryValues.put("option2", jsonObj.get("option_b").toString());
                    queryValues.put("option3", jsonObj.get("option_c").toString());
                    queryValues.put("option4", jsonObj.get("option_d").toString());
                    queryValues.put("answer_nr", jsonObj.get("ans").toString());
                    quiz.Ins(queryValues);

                }
                // MainActivity opens only when the question array has at least one row; an empty
                // array leaves the user on this screen.
                main();


            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
        }
    }

    /*
        Opens the main screen
     */
    public void main(){
        // Started from the application context with no extras, so MainActivity receives no phone
        // number from this screen.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    /**
     * Called only from SubSeverresponse after the programme rows are in place. SimpleCursorAdapter
     * needs an "_id" column in the cursor from db.getPrograme, and it copies the "programe" column
     * into R.id.classes on each row. Flag 0 means no content observer is registered, so the list
     * changes only when a new cursor is bound.
     */
    private void Lessons() {

            Cursor cursor = db.getPrograme();
            String[] from = new String[] { "programe"};
            int[] to = new int[] { R.id.classes};
            adapter = new SimpleCursorAdapter(this, R.layout.singlecol, cursor, from, to, 0);
            mylist = findViewById(R.id.list);
            mylist.setAdapter(adapter);
            mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    // The name is read from the clicked row's view, not from the cursor, so the
                    // text shown is exactly what gets sent.
                    TextView tvItem = view.findViewById(R.id.classes);
                    Toast.makeText(getApplicationContext(),tvItem.getText(), Toast.LENGTH_LONG).show();

                    // open the sync screen for the selected programme
                    Bundle b = new Bundle();
                    b.putString("phone", phone);
                    // The row's visible programme name, not its row id, is passed under "id" to
                    // the programme sync, which is this screen.
                    b.putString("id", String.valueOf(tvItem.getText()));

                    // Starts a new instance of this activity on top of this one; because that
                    // instance has an "id" extra, it takes the registration path in onCreate.
                    Intent in = new Intent(getApplicationContext(), Programs.class);
                    in.putExtras(b);
                    startActivity(in);
                }
            });

    }


}

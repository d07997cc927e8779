/*
 * Collects a phone and password, posts them to the login URL through the app-wide Volley queue,
 * and on a reply whose "error" is false stores the user and the profile in DB, then starts
 * Programs with the typed phone. onCreate ends the screen at once when DB already holds a user
 * row, so checkLogin only runs while no user is stored. A reply with error true shows its
 * error_msg, a Volley failure shows a connection toast, and JSON that cannot be parsed only prints
 * a stack trace and leaves the screen open.
 */
package org.daldania.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import org.daldania.login.str.Urls;

/**
 * Signs the user in at the portal, stores the user and the profile, then opens the programme
 * list for that phone.
 */
public class LoginActivity extends AppCompatActivity {

    private DB db;
    private EditText inputPhone;
    private EditText inputPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DB(this);
        // Programs opens this screen after its sync; a stored user is already signed in.
        if (db.getRowCount() != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        inputPhone = findViewById(R.id.phone);
        inputPassword = findViewById(R.id.password);
        Button login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = inputPhone.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();
                // Both values are trimmed first, so input of spaces alone counts as empty and no
                // request is sent.
                if (phone.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter your phone and password", Toast.LENGTH_LONG).show();
                } else {
                    checkLogin(phone, password);
                }
            }
        });
    }

    /**
     * Posting the credentials to server
     */
    private void checkLogin(final String phone, final String password) {

        // Volley delivers both callbacks on the main thread, so they can show toasts and start
        // activities directly.
        StringRequest sr = new StringRequest(Request.Method.POST, Urls.LOGIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when the key is absent, which lands in the
                    // catch below with no toast.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        // uid is read from the top-level object, and the other fields from the
                        // nested "user" object. addUser runs before address is read, so a reply
                        // without an address stores the user but no profile.
                        db.addUser(jObj.getString("uid"), user.getString("name"), user.getString("phone"),
                                user.getString("created_at"));
                        db.addProfile(user.getString("name"), user.getString("phone"), user.getString("address"));

                        Intent intent = new Intent(getApplicationContext(), Programs.class);
                        // This is the phone the user typed, not the one in the reply.
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                        // Finishing takes the login screen off the back stack.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every VolleyError reaches this listener, including error statuses from the
                // server, and all of them show this one message.
                Toast.makeText(getApplicationContext(), "Device is not connected to Internet", Toast.LENGTH_LONG).show();
            }
        }
        ) {
            // Volley sends this map as the form-encoded POST body. It reads the final parameters
            // captured by checkLogin.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phone);
                map.put("password", password);
                return map;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }
}

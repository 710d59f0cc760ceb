/*
 * Collects a name, email and password, checks them on the device, and registers the account with a
 * form-encoded POST through the shared Volley queue. onClick handles two buttons. Skip opens
 * ConnectActivity or MainActivity, chosen by a first-connect flag in the app-wide preferences.
 * Sign-up validates the fields and the network, then calls post. When the response's status field
 * is "0", the submitted values are saved to those preferences with the login flag set, and the
 * screen moves on to ConnectActivity and finishes.
 */
package com.lantador.airride.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.bean.VolleySingleton;
import com.lantador.airride.utils.Constants;
import com.lantador.airride.utils.ServerUrl;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

private static final String TAG="SignUpActivity";
    /**
     * Taken from MyApplication in initView; the editor below is created only when a registration
     * succeeds.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private ConnectivityManager cm;
    private NetworkInfo networkInfo;

    private EditText mEdit_name, mEdit_email, mEdit_pwd;
    private Button mButtonSign;

    /**
     * post fills these before sending, so the success callback saves the same trimmed values that
     * were submitted, even if the fields are edited while the request is in flight.
     */
    String email,pwd,firstName;
    /**
     * Rebuilt on every post and handed to Volley through getParams.
     */
    Map<String, String> map;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        MyApplication.addActivity(this);
        // ADJUST_RESIZE shrinks the layout while the soft keyboard is open, so the input fields
        // stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
        initEvent();
    }

    private void initEvent() {
        mButtonSign.setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
    }

    private void initView() {
        mButtonSign = (Button) findViewById(R.id.sign_up);
        mEdit_name = (EditText) findViewById(R.id.sign_edit_name);
        mEdit_email = (EditText) findViewById(R.id.sign_edit_email);
        mEdit_pwd = (EditText) findViewById(R.id.sign_edit_password);
        // Must be set before any click is handled; onCreate runs initView before initEvent
        // attaches the listeners.
        preferences = MyApplication.preferences;
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                // The default of true sends a user whose flag was never written to
                // ConnectActivity.
                if (preferences.getBoolean(Constants.PREFERENCES_FIRST_CONNECT, true)) {
                    startActivity(new Intent(SignUpActivity.this, ConnectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    startActivity(new Intent(SignUpActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                // Finishing removes the sign-up screen, so Back does not return to it.
                this.finish();
                break;
            case R.id.sign_up:
                // isEmpty sees the raw text, so a field holding only spaces passes this check but
                // is sent as an empty string after the trim in post.
                if (!TextUtils.isEmpty(mEdit_name.getText()) && !TextUtils.isEmpty(mEdit_email.getText()) && !TextUtils.isEmpty(mEdit_pwd.getText())) {
                    // The only email check is the presence of an "@" anywhere, so "a@" is
                    // accepted.
                    if (mEdit_email.getText().toString().contains("@")) {
                        // Read fresh on each click; it is null when there is no active network.
                        networkInfo = cm.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isAvailable()) {
                            post();
                        } else
                            Toast.makeText(SignUpActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(SignUpActivity.this, R.string.sign_up_email_error, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(SignUpActivity.this, R.string.sign_up_email_empty, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void post() {
        String url = ServerUrl.rewrite("http://203.0.113.1/CXM/register.php");

        email=mEdit_email.getText().toString().trim();
        pwd=mEdit_pwd.getText().toString().trim();
        firstName=mEdit_name.getText().toString().trim();

        map = new HashMap<>();
        // The email is sent, and later stored, under the key "name", while the typed name goes
        // under "firstName".
        map.put("name", email);
        map.put("password",pwd);
        map.put("firstName",firstName);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "s=" + s);
                JSONObject object;
                try {
                    object = new JSONObject(s);
                    // Any status other than "0" is treated as a failure and the server's "error"
                    // text is shown. A missing "status" or "error" key throws JSONException, which
                    // skips the toast.
                    if(object.getString("status").equals("0")){
                        editor=preferences.edit();
                        editor.putString("name",email);
                        editor.putString("password",pwd);
                        editor.putString("firstName",firstName);
                        editor.putString("facebook", "no");
                        editor.putBoolean(Constants.PREFERENCES_ISLOGIN, true);
                        // commit writes synchronously, so the saved login flag is in place before
                        // the next activity starts.
                        editor.commit();
                        startActivity(new Intent(SignUpActivity.this, ConnectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }else {
                        Toast.makeText(SignUpActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A non-JSON body ends here with only a stack trace, and the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                // String.valueOf turns a null message into the text "null" rather than throwing.
                Toast.makeText(SignUpActivity.this, "error：" + String.valueOf(volleyError.getMessage()), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body and form-encodes the map
                // prepared above.
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // 完成回调
    }

}

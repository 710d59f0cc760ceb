/*
 * Lets the signed-in user change their password. initView loads the email, first and last name and
 * the saved password from shared preferences, and must run before any click because the save path
 * reads those fields. setNewPassword checks the three entry fields on the device and then calls
 * post, which sends a form POST through the shared Volley queue. A reply without the failure
 * marker rewrites the stored profile with the new password and closes the screen. The failure
 * marker or a network error only shows an error toast.
 */
package com.lantador.airride.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class AccountPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImage_back;
    private static final String TAG = "AccountPasswordActivity";
    private TextView mText_title;
    private EditText mEdit_old_pwd;
    private EditText mEdit_new_pwd;
    private EditText mEdit_re_new_pwd;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    /**
     * Saved password as read once in initView. The typed old password is compared with this value,
     * so a change to the preference after onCreate is not seen here.
     */
    private String mSave_password;
    private Button mButton_save;
    private String old_password;
    private String new_password;
    private String re_new_password;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Rebuilt on each post() and handed to Volley through getParams, so the request body holds the
     * values typed at the moment save was pressed.
     */
    Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_password);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initEvent() {
        mText_title.setText(getString(R.string.password));
        mImage_back.setOnClickListener(this);

        mButton_save.setOnClickListener(this);
    }

    private void initView() {
        mText_title = (TextView) findViewById(R.id.white_top_bar_title);//标题
        mImage_back = (ImageView) findViewById(R.id.white_top_bar_back);//返回按钮

        mButton_save = (Button) findViewById(R.id.save);
        mEdit_old_pwd = (EditText) findViewById(R.id.edit_old_password);
        mEdit_new_pwd = (EditText) findViewById(R.id.edit_new_password);
        mEdit_re_new_pwd = (EditText) findViewById(R.id.edit_re_new_password);

        preferences = MyApplication.preferences;
        editor = preferences.edit();
        mSave_password = preferences.getString("password", "");
        // The "name" key holds the account email, which is sent as the form's "name" field.
        mEmail = preferences.getString("name", "");
        mFirstName=preferences.getString("firstName", "");
        mLastName=preferences.getString("lastName", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.white_top_bar_back:
                finish();
                break;
            case R.id.save:
                setNewPassword();
                break;
        }
    }

    /**
     * Runs three checks in order (any field empty, old password differs from the saved one, new
     * and repeat differ) and stops at the first failure with its own toast. For example, old "abc"
     * matching the saved value, new "x1" and repeat "x2" passes the first two checks and stops at
     * the third.
     */
    private void setNewPassword() {

        /**拿到输入框中用户输入的所有密码*/
        old_password = mEdit_old_pwd.getText().toString().trim();
        new_password = mEdit_new_pwd.getText().toString().trim();
        re_new_password = mEdit_re_new_pwd.getText().toString().trim();

        /**如果密码为空，弹出toast提示*/
        if (TextUtils.isEmpty(old_password) || TextUtils.isEmpty(new_password) || TextUtils.isEmpty(re_new_password)) {
            Toast.makeText(this, R.string.password_pwd_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both sides are compared after trimming, since the typed values were trimmed above and
        // the saved value is the one stored at the last successful change.
        if (!old_password.equals(mSave_password)) {
            Toast.makeText(this, R.string.password_old_pwd_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!new_password.equals(re_new_password)) {
            Toast.makeText(this, R.string.password_new_pwd_not_match, Toast.LENGTH_SHORT).show();
            return;
        }


        post();


    }

    /**
     * Built once per activity instance, when the field is initialised, by passing the fixed
     * address through ServerUrl.rewrite.
     */
    String url = ServerUrl.rewrite("http://203.0.113.10/CXM/setUserMsg.php");

    private void post() {
        // Five form fields are sent: the email as "name", the new and old passwords, and both name
        // parts, so the server receives the full profile along with the password change.
        map = new HashMap<>();
        map.put("name", mEmail);
        map.put("password", new_password);
        map.put("oldPassword", old_password);
        map.put("firstName", mFirstName);
        map.put("lastName", mLastName);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A plain substring test on the raw body, not JSON parsing. Only the exact text
                // "status":"1" without spaces is treated as a failure; any other reply falls
                // through to the success branch.
                if (response.contains("\"status\":\"1\"")) {
                    Toast.makeText(AccountPasswordActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
                    return;
                }
                Log.e(TAG, "--------成功修改密码=" + response);
                if (mEmail != null) {
                    editor.putString("firstName", mFirstName);
                    editor.putString("lastName", mLastName);
                    editor.putString("name", mEmail);
                    editor.putString("password", new_password);
                    // Marks the account as non-Facebook. AccountSettingActivity reads this key at
                    // logout to choose the plain logout path.
                    editor.putString("facebook", "no");
                    editor.putBoolean(Constants.PREFERENCES_ISLOGIN, true);
                    // commit writes synchronously, so the new password is stored before finish()
                    // closes the screen.
                    editor.commit();

                    Toast.makeText(AccountPasswordActivity.this, R.string.password_change_success, Toast.LENGTH_LONG).show();
                    finish();
                } else {

                    Toast.makeText(AccountPasswordActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "erro2");
                Toast.makeText(AccountPasswordActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes the returned map as the POST body.
                return map;
            }
        };
        // Volley delivers both callbacks on the main thread, which lets them show toasts and call
        // finish() directly.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);

    }
}

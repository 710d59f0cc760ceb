/*
 * Runs the login screen, which offers email/password login and Facebook login. Each login posts
 * form fields to the server through Volley, saves the returned profile in shared preferences, and
 * opens ConnectActivity on a first run (per the stored flag) or MainActivity otherwise. When a
 * successful response names a portrait, MYTask downloads it off the UI thread. The image is then
 * written to external storage by saveBitmap, which may first wait for a write-permission grant,
 * and saveBitmap opens the next screen. The fields email, map, url, editor and bitmap are shared
 * between the click handler, the request builders and the download task.
 */
package com.lantador.airride.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginRegisterActivity";
    /**
     * url and map are rebuilt by post and postFacebook and read back by getParams when Volley
     * sends the request.
     */
    String url;
    Map<String, String> map;
    /**
     * Set from the email box in onClick or from the Facebook address in postFacebook. saveBitmap
     * takes the part before "@" as the file name.
     */
    String email;
    String pwd;
    /**
     * Defaults to true and is overwritten from preferences in initView. Every navigation step
     * reads it to choose ConnectActivity over MainActivity.
     */
    private boolean isFirstConnect = true;
    private TextView mText_skip;
    private TextView mText_forgot;
    private Button mBtn_login;
    private Button mBtn_signup;
    private ImageView mImage_facebook;
    private EditText mEdit_email;
    private EditText mEdit_pwd;
    private ConnectivityManager cm;
    private NetworkInfo networkInfo;
    private SharedPreferences preferences;
    /**
     * Reassigned in several places; saveBitmap commits through whichever editor was assigned last.
     */
    private SharedPreferences.Editor editor;
    /**
     * Receives Facebook activity results from onActivityResult and hands them to the callback
     * registered in onResume.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Filled from the current Facebook Profile in the Graph callback. It stays null when no
     * profile is available yet.
     */
    private String facebookId;
    /**
     * Holds the last downloaded portrait, so onRequestPermissionsResult can still save it after
     * the user grants storage access.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_register);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        MyApplication.addActivity(this);

        // initView must run first: initEvent attaches listeners to the views it finds, and setName
        // reads the preferences it loads.
        initView();
        initEvent();
    }

    private void initView() {
        mText_skip = (TextView) findViewById(R.id.skip);
        mBtn_login = (Button) findViewById(R.id.login__register_login);
        mBtn_signup = (Button) findViewById(R.id.login__register_signup);
        mText_forgot = (TextView) findViewById(R.id.login__register_forgot_password);
        mImage_facebook = (ImageView) findViewById(R.id.login__register_facebook_login);

        preferences = MyApplication.preferences;
        editor = preferences.edit();
        // A missing key reads as true, so a fresh install goes to ConnectActivity after its first
        // login or skip.
        isFirstConnect = preferences.getBoolean(Constants.PREFERENCES_FIRST_CONNECT, true);

        mEdit_email = (EditText) findViewById(R.id.login_email);
        mEdit_pwd = (EditText) findViewById(R.id.login_pwd);
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The Facebook SDK is initialised before LoginManager and CallbackManager are obtained
        // just below.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Call the 'activateApp' method to log an app event for use in analytics and advertising
        // reporting.
        AppEventsLogger.activateApp(this);

        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();


    }

    private void initEvent() {
        mText_skip.setOnClickListener(this);
        mBtn_login.setOnClickListener(this);
        mBtn_signup.setOnClickListener(this);
        mText_forgot.setOnClickListener(this);
        mImage_facebook.setOnClickListener(this);

        setName();
    }

    // Restores the saved credentials only after a non-Facebook login
    private void setName() {
        // Both Facebook paths write "yes" under this key and post writes "no". The empty default
        // for a user who never logged in leaves both boxes blank.
        String facebook_login = preferences.getString("facebook", "");
        if ("no".equals(facebook_login)) {
            mEdit_email.setText(preferences.getString("name", ""));
            mEdit_pwd.setText(preferences.getString("password", ""));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                //初次运行
                if (isFirstConnect) {
                    // Unlike the sign-up and forgot-password branches, skipping does not call
                    // finish, so this screen stays below the next one.
                    startActivity(new Intent(LoginRegisterActivity.this,ConnectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    //不是第一次运行，直接进入主程序
                    startActivity(new Intent(LoginRegisterActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                }
                break;
            case R.id.login__register_login:
                // Both values are trimmed, so a field holding only spaces counts as empty and
                // brings up the empty-input toast.
                email = mEdit_email.getText().toString().trim();
                pwd = mEdit_pwd.getText().toString().trim();

                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
                    networkInfo = cm.getActiveNetworkInfo();
                    // A null active network means no connection at all; the request is then not
                    // sent.
                    if ((networkInfo == null) || !(networkInfo.isAvailable())) {
                        Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    post();

                } else {
                    Toast.makeText(this, R.string.login_email_pwd_empty, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login__register_signup:
                startActivity(new Intent(this, SignUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Finishing here means the back key from sign-up does not return to this screen.
                finish();

                break;
            case R.id.login__register_forgot_password:
                startActivity(new Intent(this, ForgotPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.login__register_facebook_login:

                AccessToken oldAccessToken = AccessToken.getCurrentAccessToken();

                // Both branches ask for the same four read permissions. Only the else branch
                // forces WEB_ONLY, and since LoginManager is a shared instance, that setting stays
                // for later attempts.
                if (oldAccessToken != null && !oldAccessToken.isExpired()) {
                    String owner_id = oldAccessToken.getUserId();
                    Log.d(TAG, "userId=" + owner_id);
                   loginManager.logInWithReadPermissions(LoginRegisterActivity.this, Arrays.asList("public_profile", "user_friends", "email", "user_birthday"));
                } else {
                    loginManager.setLoginBehavior(LoginBehavior.WEB_ONLY);
                    loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email", "user_birthday"));
                }


                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result of the login started in onClick reaches this callback through
        // callbackManager.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Log.e("onSuccess", "--------" + loginResult.getAccessToken());
                Log.e("Permision", "--------" + loginResult.getRecentlyGrantedPermissions());

                // Runs a Graph "me" request with the new token; its callback stores the profile
                // and then calls postFacebook.
                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                        // The first name and id come from the cached Profile, not from the Graph
                        // JSON. If the profile is still null, FirstName keeps its earlier value,
                        // which is null on a first attempt, and nothing below runs.
                        Profile profile = Profile.getCurrentProfile();
                        if (null != profile) {

                             FirstName = profile.getFirstName();

                            facebookId = profile.getId();
                            Log.e("ProfileDataNameF","--"+profile.getFirstName());
                            Log.e("ProfileDataNameL","--"+profile.getName());

                        }
                        try {
                             // If the user withheld the email permission the key is absent; the
                             // JSONException is caught and fbemail keeps its earlier value.
                             fbemail = jsonObject.getString("email");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the first name gates the save and the server post; a missing email
                        // is still passed on.
                        if (FirstName != null) {

                            editor = preferences.edit();
                            editor.putString("name",fbemail);
                            editor.putString("firstName",FirstName);
                            // "yes" stops setName from refilling the password box on the next
                            // visit.
                            editor.putString("facebook", "yes");

                            editor.putBoolean(Constants.PREFERENCES_ISLOGIN, true);
                            Log.d(TAG, fbemail);

                            editor.commit();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    postFacebook(FirstName,fbemail,facebookId);
                                }
                            });

                        }
                    }
                });


                Bundle bundle = new Bundle();
                // Lists the fields the Graph request returns; the callback reads only the email
                // from the response.
                bundle.putString("fields", "id,name,link,gender,birthday,email");
                graphRequest.setParameters(bundle);
                graphRequest.executeAsync();
                Log.e("gggggggggg", "ggggggggg: " + loginResult.getAccessToken().toString());




            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginRegisterActivity.this, "facebook_account_oauth_Cancel", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(FacebookException e) {
                // On an authorization failure with a cached token, logging out clears that token
                // so the next attempt begins a fresh login.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        loginManager.logOut();
                    }
                }
                Toast.makeText(LoginRegisterActivity.this, "facebook_account_oauth_Error", Toast.LENGTH_SHORT).show();

                Log.e(TAG, "e: " + e);

            }
        });
    }
    /**
     * These are fields rather than locals because the anonymous Graph callback assigns them.
     */
    String FirstName;
    String fbemail;
    private void postFacebook( String firstname,final String myemail, String facebookid) {
        // Copies the Facebook address into the shared email field so saveBitmap names the portrait
        // file after it.
        email = myemail;
        url = ServerUrl.rewrite("http://203.0.113.10/CXM/loginWithFB.php");
        map = new HashMap<>();

        map.put("firstName",firstname);
        map.put("email", myemail);
        // The server receives three form keys, one of them containing a space, exactly as written
        // here.
        map.put("Facebook ID",facebookid);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "s==fb=" + s);
                String status = null;
               String picture_path="null";
                String firstName=null;
                String email=null;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    status = jsonObject.getString("status");
                    // The handler treats status "0" as success. Any other status is dropped
                    // silently, with no toast and no navigation.
                    if (status.equals("0")) {
                        // A missing key throws JSONException into the catch below, so no
                        // preferences are saved and the screen does not change.
                        picture_path = jsonObject.getString("portrait url");
                           if(picture_path!=null) {
                               picture_path = ServerUrl.rewrite("http://203.0.113.10/CXM/" + picture_path);

                               // The download is started before this handler opens the next screen
                               // and finishes. MYTask later saves the image if one arrives;
                               // otherwise its isFinishing check keeps it from navigating a second
                               // time.
                               MYTask myTask = new MYTask();
                               myTask.execute(picture_path);
                               Log.d(TAG,"picture_path"+picture_path);
                           }
                           firstName = jsonObject.getString("first name");
                           email = jsonObject.getString("email");

                        if (email!= null) {

                            editor = preferences.edit();

                            editor.putString("firstName", firstName);
                            editor.putString("name", email);
                            editor.putString("facebook","yes");
                            editor.putBoolean(Constants.PREFERENCES_ISLOGIN, true);
                            editor.commit();

                            // The profile is committed before navigating, so the next screen can
                            // read the first name and email from preferences.
                            if (isFirstConnect) {
                                //进入引导页
                                startActivity(new Intent(LoginRegisterActivity.this, ConnectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            } else {
                                //不是第一次运行，直接进入主程序
                                startActivity(new Intent(LoginRegisterActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
            }
        }) {
            // Returns the map field as it stands when Volley builds the request body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return map;
            }
        };

        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);

    }
    private void post() {

        // Reads the email and pwd fields that onClick set just before calling this method.
        url = ServerUrl.rewrite("http://203.0.113.10/CXM/login.php");
        map = new HashMap<>();
        map.put("name", email);
        map.put("password", pwd);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The response carries the password, so its body is not logged
                Log.d(TAG, "s==== received");
                String status = null;
               String picture_path="null";
                String firstName=null;
                String email=null;
                String password=null;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    status = jsonObject.getString("status");
                    if (status.equals("0")) {
                         picture_path = jsonObject.getString("portrait url");
                        // With no portrait path, login navigates at once. Otherwise navigation
                        // waits for MYTask, either through saveBitmap or through its own fallback.
                        if (!TextUtils.isEmpty(picture_path)) {
                            picture_path = ServerUrl.rewrite("http://203.0.113.10/CXM/" + picture_path);

                            MYTask myTask = new MYTask();
                            myTask.execute(picture_path);
                            Log.d(TAG, "picture_path" + picture_path);
                        }
                        else {
                            if (isFirstConnect) {
                                //进入引导页
                                startActivity(new Intent(LoginRegisterActivity.this, ConnectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            } else {
                                //不是第一次运行，直接进入主程序
                                startActivity(new Intent(LoginRegisterActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                        }
                        // Calling startActivity and finish does not end this handler, so these
                        // values are still read and saved below.
                        firstName = jsonObject.getString("first name");
                        email = jsonObject.getString("name");
                        password = jsonObject.getString("password");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // email stays null when the status is not "0" or the JSON lacks a key. For
                // example, {"status":"1"} leaves it null and shows the error toast.
                if(email!=null){

                    editor = preferences.edit();

                    editor.putString("firstName", firstName);
                    editor.putString("name", email);
                    editor.putString("password", password);
                    // "no" lets setName refill both boxes from the saved name and password on the
                    // next visit.
                    editor.putString("facebook","no");
                    editor.putBoolean(Constants.PREFERENCES_ISLOGIN, true);
                    editor.commit();
                }
                else{
                    Toast.makeText(LoginRegisterActivity.this, R.string.login_email_pwd_error,Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                // A transport or HTTP failure is reported to the user as a network problem.
                Toast.makeText(LoginRegisterActivity.this, R.string.homefragment_check_network, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook callback registered in onResume would never receive
        // the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void saveBitmap(Bitmap bm) {
        Log.e(TAG, "保存图片");


        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),  "cxm"+email.split("@")[0] + "touxiang.jpeg");

        // An old file is deleted so it is written fresh; when there is none, the parent
        // directories are created instead.
        if (f.exists()) {
            f.delete();
        } else {
            f.getParentFile().mkdirs();
        }
        Log.d(TAG, "路径." + f.getAbsolutePath());


        try {
            FileOutputStream out = new FileOutputStream(f);
            // The quality argument has no effect for the lossless PNG format.
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.i(TAG, "已经保存");


            // Stores the absolute path under "picture path" for other screens to read the
            // portrait.
            editor.putString("picture path", f.getAbsolutePath());
            editor.commit();
            // Navigation happens only after a successful write. An IOException leaves the user on
            // this screen.
            if (isFirstConnect) {
                //进入引导页
                startActivity(new Intent(LoginRegisterActivity.this, ConnectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
                //不是第一次运行，直接进入主程序
                startActivity(new Intent(LoginRegisterActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
            Log.d(TAG, "mmmmmm--------lo" + Environment.getExternalStorageDirectory().getAbsolutePath() + "cxm"+email.split("@")[0] + "touxiang.jpeg");

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);



        Log.d(TAG,"requestCode="+requestCode);
        // Request code 1 matches the requestPermissions call in MYTask.onPostExecute.
        if (requestCode==1&&grantResults.length> 0) {
            if (grantResults[0]== PackageManager.PERMISSION_GRANTED) {


                checkPermission();

                // Saves the portrait that onPostExecute kept in the bitmap field before asking for
                // permission.
                saveBitmap(bitmap);


            } else {
                //用户拒绝申请权限
                Log.d(TAG,"权限被拒绝--onRequestPermissionsResult");


            }

        }

    }

    /**
     * Checks the storage permission; takes no action on the result.
     */
    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {

        }
    }

    /**
     * Downloads the image at the URL passed to execute and hands the result to the UI thread in
     * onPostExecute.
     */
    public class MYTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {


            // Get network image from HTTP GET.
            Bitmap bitmap = null;

            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(params[0]);

            try {
                HttpResponse response = client.execute(get);
                // Only HTTP 200 is decoded. Other codes, any exception, or bytes that
                // BitmapFactory cannot decode all return null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    byte[] b = EntityUtils.toByteArray(entity);
                    bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                }
            } catch (Exception e) {
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap s) {



            super.onPostExecute(s);

            // This runs on the UI thread, so it can start activities and request permissions
            // directly.
            if (s != null) {
                bitmap=s;
                int permission=ContextCompat.checkSelfPermission(LoginRegisterActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission!= PackageManager.PERMISSION_GRANTED) {

                    // Asks for storage access via the activity; the answer arrives in
                    // onRequestPermissionsResult with code 1, which then saves the kept bitmap.
                    requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    saveBitmap(s);}

            } else if (!isFinishing()) {
                // the portrait could not be had: the login goes on without it
                startActivity(new Intent(LoginRegisterActivity.this, isFirstConnect ? ConnectActivity.class : MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }
    }


}

/*
 * Splash screen that reads the login and first-connect flags from MyApplication's shared
 * preferences in onCreate and fades in the launcher image over three seconds in onStart. When the
 * fade ends, startMainActivity picks the next screen. A first launch goes to the introduction
 * pages. Otherwise it goes to ConnectActivity if the first-connect flag is set, or to MainActivity
 * if not. Every branch finishes this activity, so back does not return to the splash.
 */
package com.lantador.airride.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.utils.Constants;

public class LauncherActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private boolean isFirstConnect;
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lancher);
        MyApplication.addActivity(this);
        preferences = MyApplication.preferences;
        isLogin = preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false);
        // Defaults to false, so when no value is stored, every launch after the first goes
        // straight to MainActivity.
        isFirstConnect = preferences.getBoolean(Constants.PREFERENCES_FIRST_CONNECT,false);
    }


    private void startMainActivity() {
        // Read at navigation time rather than in onCreate; it defaults to true, so a missing key
        // counts as a first launch, and this class never writes it.
        boolean isFirstLaunching = preferences.getBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, true);
        Log.i("kobe", "LauncherActivity:" + isFirstLaunching);
        if (isFirstLaunching){
            //第一次打开，显示引导页
            startActivity(new Intent(LauncherActivity.this, WelcomeIntroductionActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }else {
            if (isFirstConnect) {
                startActivity(new Intent(LauncherActivity.this, ConnectActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else if (!isFirstConnect) {
                startActivity(new Intent(LauncherActivity.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ImageView imageView = (ImageView) findViewById(R.id.launcher_image);
        // Alpha runs from 0.1 to 1.0 over 3000 ms, so the image starts faintly visible rather than
        // fully hidden.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(3000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits until the fade has finished, which keeps the splash on screen
                // for about three seconds.
                startMainActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // setAnimation only attaches the animation; it starts on the view's next draw, when the
        // activity becomes visible, and its end triggers the routing above.
        imageView.setAnimation(animation);
    }
}

/*
 * The first-run screen. Its start button commits two flags, clearing first launch and setting
 * first connect, and then replaces this screen with LoginRegisterActivity.
 */
package com.lantador.airride.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.utils.Constants;

/**
 * Shown on the first launch: a short introduction to the app. Its button marks the first launch
 * as done and the first connect as pending, then opens LoginRegisterActivity.
 */
public class WelcomeIntroductionActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mButton_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_introduction);
        MyApplication.addActivity(this);
        mButton_start = (Button) findViewById(R.id.welcome_start);
        mButton_start.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_start:
                // Both flags go into one editor and a synchronous commit, so they are stored
                // together before the next screen starts.
                MyApplication.preferences.edit()
                        .putBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, false)
                        .putBoolean(Constants.PREFERENCES_FIRST_CONNECT, true)
                        .commit();
                // CLEAR_TOP removes any activities above an existing LoginRegisterActivity in the
                // task. finish() then removes this screen, so pressing back does not come here
                // again.
                startActivity(new Intent(this, LoginRegisterActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Shows the forgot-password screen and registers it with MyApplication. The send button hands a
 * mailto address to whichever mail app handles ACTION_SENDTO, and the message is written there.
 */
package com.lantador.airride.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mBtn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initEvent() {
        mBtn_send.setOnClickListener(this);
    }

    private void initView() {
        mBtn_send = (Button) findViewById(R.id.send_email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_email:
                // ACTION_SENDTO with a mailto URI narrows the targets to email apps; if no app
                // handles it, startActivity throws ActivityNotFoundException.
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:info@carshare.example"));
                startActivity(data);
                break;
        }

    }
}

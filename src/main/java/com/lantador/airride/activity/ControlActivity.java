/*
 * Shows the control screen with a top bar whose title is set to the control string and whose back
 * image closes the activity; initView must run before initEvent, which uses the views it looks up.
 */
package com.lantador.airride.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantador.airride.R;

public class ControlActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView mText_title;
    private ImageView mImage_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        initView();
        initEvent();
    }

    private void initView() {
        mImage_back = (ImageView) findViewById(R.id.top_action2_back);
        mText_title = (TextView) findViewById(R.id.top_action2_tv);
    }

    private void initEvent() {
        mImage_back.setOnClickListener(this);
        mText_title.setText(R.string.control);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_action2_back:
                // Unlike the other screens, this one is not registered with
                // MyApplication.addActivity, so finish alone removes it.
                finish();
                break;
        }

    }
}

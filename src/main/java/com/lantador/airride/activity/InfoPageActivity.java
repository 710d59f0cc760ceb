/*
 * A base class for the static text pages. onCreate fills the shared info-page layout's top-bar
 * title and body text from the string resources the subclass returns, and the back arrow finishes
 * the screen.
 */
package com.lantador.airride.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;

/**
 * A row of the More tab: a page's title and text under a top bar with back.
 */
public abstract class InfoPageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImage_back;
    private TextView mText_title;
    private TextView mText_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_page);
        MyApplication.addActivity(this);
        mImage_back = (ImageView) findViewById(R.id.white_top_bar_back);
        mText_title = (TextView) findViewById(R.id.white_top_bar_title);
        mText_content = (TextView) findViewById(R.id.info_page_text);
        mText_title.setText(titleId());
        mText_content.setText(textId());
        mImage_back.setOnClickListener(this);
    }

    /**
     * Called once from onCreate after setContentView. It must return a string resource id, because
     * setText(int) looks the id up.
     */
    protected abstract int titleId();

    protected abstract int textId();

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.white_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }
}

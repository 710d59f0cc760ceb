/*
 * Shows a fixed web page in a WebView under a top bar titled with the more_videos string, and the
 * back button closes the screen. initView binds the views before initEvent uses them. The WebView
 * is set up and the page loaded in onStart, so it loads again each time the activity becomes
 * visible.
 */
package com.lantador.airride.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantador.airride.R;
import com.lantador.airride.utils.SystemUtility;

public class VideoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImage_back;
    private TextView mText_title;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initView();
        initEvent();
    }

    private void initEvent() {
        mText_title.setText(getString(R.string.more_videos));
        mImage_back.setOnClickListener(this);


    }

    private void initView() {
        mImage_back = (ImageView) findViewById(R.id.white_top_bar_back);
        mText_title = (TextView) findViewById(R.id.white_top_bar_title);
        mWebView = (WebView) findViewById(R.id.webview);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.white_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebSettings webSettings = mWebView.getSettings();
        // Overview mode together with a wide viewport scales the page down to fit the screen
        // width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // A transparent background, so the layout behind shows until the page paints.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        SystemUtility.getLocaleLanguage(this);
        mWebView.loadUrl("http://m.youku.com/video/id_XMTM2NzgwODY2NA==.html?refer=pc-sns-1&x=&from=groupmessage&isappinstalled=0");
    }
}

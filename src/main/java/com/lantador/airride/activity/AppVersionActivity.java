/*
 * Shows the installed app's version name after a fixed prefix, with a back button that closes the
 * screen; initView looks up the package info that initEvent then displays, so they run in that
 * order.
 */
package com.lantador.airride.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantador.airride.R;

public class AppVersionActivity extends AppCompatActivity implements View.OnClickListener {
	private PackageManager pm;
	private PackageInfo pi;
	private ImageView mImage_back;
	private TextView mText_title;
	private TextView mText_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_version);
		initView();
		initEvent();
	}

	private void initView() {
		mImage_back = (ImageView) findViewById(R.id.white_top_bar_back);
		mText_title = (TextView) findViewById(R.id.white_top_bar_title);
		mText_version = (TextView) findViewById(R.id.version);
		pm = getPackageManager();
		try {
			// initEvent reads versionName from pi, so it depends on this lookup succeeding.
			pi = pm.getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		mText_title.setText(R.string.app_version);
		mImage_back.setOnClickListener(this);
		// versionName is appended as is, so "1.2" is shown right after the prefix and "V".
		mText_version.setText("HoverX V" + pi.versionName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.white_top_bar_back:
				finish();
				break;
		}
	}
}

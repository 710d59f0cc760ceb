/*
 * Customer-service page offering two contact routes: tapping the email row opens a mail app
 * addressed to support, and tapping the call button places a phone call. The call goes through a
 * runtime CALL_PHONE permission check, and when permission is missing the call is placed later
 * from onRequestPermissionsResult once it is granted.
 */
package com.lantador.airride.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantador.airride.R;

public class ServiceActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mImage_back;
    private RelativeLayout mRl_email;
    private TextView mText_title;
    /**
     * Request code for the phone permission, matched in onRequestPermissionsResult to tell its
     * result apart from any other request.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE =1;
    private ImageButton imageButton_call;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        initView();
        initEvent();
    }
    private void initEvent() {
        mText_title.setText(getString(R.string.customer_service));
        mImage_back.setOnClickListener(this);
        imageButton_call.setOnClickListener(this);
        mRl_email.setOnClickListener(this);

    }

    private void initView() {
        mImage_back= (ImageView) findViewById(R.id.white_top_bar_back);
        mText_title= (TextView) findViewById(R.id.white_top_bar_title);
        imageButton_call = (ImageButton) findViewById(R.id.service_iv);
        mRl_email= (RelativeLayout) findViewById(R.id.rl_email);
    }



    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.white_top_bar_back:
                finish();
                break;
            case R.id.rl_email:
                // ACTION_SENDTO with a mailto URI lets only mail apps handle the intent.
                Intent data=new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:info@carshare.example"));
                try {
                    startActivity(data);
                    // The page closes only after a mail app has started; if none exists,
                    // startActivity throws and the page stays open.
                    this.finish();
                } catch (ActivityNotFoundException e) {
                    // no mail app: the page stays, showing the address
                }
                break;
            case R.id.service_iv:
                int checkCallPhonePermission = ContextCompat.checkSelfPermission(ServiceActivity.this,Manifest.permission.CALL_PHONE);
                // Without CALL_PHONE the request is started and the tap ends here; the call is
                // placed from onRequestPermissionsResult instead.
                if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(ServiceActivity.this,new String[]{Manifest.permission.CALL_PHONE},MY_PERMISSIONS_REQUEST_CALL_PHONE);
                    return;
                }else {
                    callPhone();
                }

                break;

        }
    }


    /**
     * Places the call directly through ACTION_CALL, which needs CALL_PHONE. Permission is checked
     * again here because this method is public and is also reached from the permission callback,
     * and without permission it returns without calling.
     */
    public void callPhone() {
        // 拨打电话
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + "5550123456");
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // An empty results array, as when the request is interrupted, counts as a refusal and
            // shows the denial toast.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                callPhone();
            }else {
                Toast.makeText(this,"Permission Denied",Toast.LENGTH_SHORT).show();
            }
        }else{
            // Request codes other than the phone one are passed to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

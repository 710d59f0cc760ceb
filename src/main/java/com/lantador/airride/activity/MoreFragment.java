/*
 * Shows the app's "more" screen: a profile header, login and sign-up buttons, and rows that open
 * other activities or a share sheet. Login state, display name, account name and saved avatar path
 * come from the application's shared preferences, read in initView and again on every onResume so
 * the header follows changes made on other screens. Tapping the avatar checks storage permission
 * and opens the image selector. onActivityResult then saves the chosen path, decodes a scaled
 * bitmap through getPic, shows it, and hands it to UploadTask, which posts it as multipart form
 * data on a background thread.
 */
package com.lantador.airride.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.twitter.Twitter;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.utils.CircleImageView;
import com.lantador.airride.utils.Constants;
import com.lantador.airride.utils.ServerUrl;
import com.lantador.airride.utils.GlideLoader;
import com.lantador.airride.utils.MultipartEntity;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class MoreFragment extends Fragment implements View.OnClickListener {
    private ImageView mImage_back;
    private TextView mText_title,mText_name;
    private CircleImageView mImage_touxiang;
    private Button mButton_login,mButton_signup;
    private RelativeLayout mRl_acount,mRl_introduction,mRl_manual,mRl_videos,mRl_problems,mRl_service,
            mRl_terms,mRl_version,mRl_share;
    /**
     * Cached login flag that every branch of onClick tests, so onResume refreshes it from
     * preferences before the user can tap anything.
     */
    private boolean isLogin;
    private SharedPreferences preferences;
    /**
     * Holds the "firstName" preference for the header, while email below holds the "name"
     * preference, which UploadTask passes as the first argument of addPart.
     */
    private String name;
    private String email;
    private static final String TAG="MeFragment";
    private SharedPreferences.Editor editor;
    private View rootview;
    /**
     * Avatar file path, set from the "picture path" preference in onResume or from the picker
     * result, and read by getPic and UploadTask.
     */
    private String path;
    /**
     * Handed to the image selector and checked in onActivityResult, so results carrying any other
     * code are ignored there.
     */
    public static final int REQUEST_CODE=1000;
    /**
     * Passed to the picker config as its preselected paths and cleared once a bitmap is shown, so
     * the next picker opens with nothing preselected.
     */
    private ArrayList<String> pathList=new ArrayList<>();
    /**
     * Share text, loaded once in initView and reused by every button in the share dialog.
     */
    private String text;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView looks up every child view on rootview rather than on
        // the view passed to onViewCreated.
        rootview = inflater.inflate(R.layout.more_fragment, container, false);
       return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, since initEvent sets text and listeners on the views that
        // initView finds.
        initView();
        initEvent();
    }
    private void initView() {
        mImage_back = (ImageView) rootview.findViewById(R.id.white_top_bar_back);
        mImage_touxiang = (CircleImageView) rootview.findViewById(R.id.more_touxiang);
        mText_title = (TextView) rootview.findViewById(R.id.white_top_bar_title);
        mText_name= (TextView) rootview.findViewById(R.id.more_name);
        mButton_login	= (Button) rootview.findViewById(R.id.more_login);
        mButton_signup= (Button) rootview.findViewById(R.id.more_signup);
        mRl_acount= (RelativeLayout) rootview.findViewById(R.id.more_account);
        mRl_introduction=(RelativeLayout) rootview.findViewById(R.id.more_introduction);
        mRl_manual= (RelativeLayout) rootview.findViewById(R.id.more_manual);
        mRl_videos= (RelativeLayout) rootview.findViewById(R.id.more_videos);
        mRl_problems= (RelativeLayout) rootview.findViewById(R.id.more_problems);
        mRl_service= (RelativeLayout) rootview.findViewById(R.id.more_service);
        mRl_terms= (RelativeLayout) rootview.findViewById(R.id.more_terms);
        mRl_version= (RelativeLayout) rootview.findViewById(R.id.more_version);
        mRl_share= (RelativeLayout) rootview.findViewById(R.id.more_share);
        // The editor made from these preferences is used later in onActivityResult to save the
        // avatar path.
        preferences=MyApplication.preferences;
        isLogin=preferences.getBoolean(Constants.PREFERENCES_ISLOGIN,false);
        editor= preferences.edit();
        name=preferences.getString("firstName","");
        email=preferences.getString("name","");
        text=getActivity().getString(R.string.share_text);

    }
    private void initEvent() {
        mText_title.setText(getString(R.string.more));
        mImage_back.setVisibility(View.GONE);
        mImage_touxiang.setOnClickListener(this);
        mButton_login.setOnClickListener(this);
        mButton_signup.setOnClickListener(this);
        mRl_acount.setOnClickListener(this);
        mRl_introduction.setOnClickListener(this);
        mRl_manual.setOnClickListener(this);
        mRl_videos.setOnClickListener(this);
        mRl_problems.setOnClickListener(this);
        mRl_service.setOnClickListener(this);
        mRl_terms.setOnClickListener(this);
        mRl_version.setOnClickListener(this);
        mRl_share.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again here because login, logout or a profile edit on another activity changes
        // these preferences while this fragment is paused.
        isLogin=preferences.getBoolean(Constants.PREFERENCES_ISLOGIN,false);
        name=preferences.getString("firstName","");
        email=preferences.getString("name","");
        if (isLogin){
            mText_name.setText(name);
            path=preferences.getString("picture path","");
            mButton_signup.setVisibility(View.GONE);
            mButton_login.setVisibility(View.GONE);

            Log.d(TAG, "mmmmmm-------me"+path);
            // With no saved path, the avatar keeps whatever image it already shows; if the file
            // cannot be decoded, getPic returns null and the image is also left unchanged.
            if (!TextUtils.isEmpty(path)){
                Bitmap bitmap = getPic();
                if (bitmap!=null){
                    mImage_touxiang.setImageBitmap(bitmap);
                    // Drops any earlier picker selection, so it is not preselected the next time
                    // the picker opens.
                    pathList.clear();
                }
            }
        }
        else {
            // Logged-out state puts back the placeholder name and avatar and shows both entry
            // buttons, which the logged-in branch hides.
            mText_name.setText(getString(R.string.name));
            mImage_touxiang.setImageResource(R.mipmap.more_touxiang);
            mButton_signup.setVisibility(View.VISIBLE);
            mButton_login.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.more_login:
                // Login and sign-up only act when logged out; once logged in, onResume hides these
                // buttons anyway.
                if (!isLogin){
                    intent = new Intent(getActivity(), LoginRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.more_signup:
                if (!isLogin){
                    intent=new Intent(getActivity(),SignUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.more_account:
                // The account row needs a session, so without one it sends the user to the login
                // screen instead.
                if (isLogin){
                    intent = new Intent(getActivity(), AccountSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
                else {
                    intent = new Intent(getActivity(), LoginRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.more_introduction:
                intent = new Intent(getActivity(), IntroductionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;
            case R.id.more_manual:
                intent = new Intent(getActivity(), UserManualActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;
            case R.id.more_videos:
               intent = new Intent(getActivity(), VideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               getActivity().startActivity(intent);
               break;
            case R.id.more_problems:
                intent = new Intent(getActivity(), ProblemsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;
            case R.id.more_service:
                intent = new Intent(getActivity(), ServiceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;
            case R.id.more_terms:
                intent = new Intent(getActivity(), TermsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;
            case R.id.more_version:
                intent = new Intent(getActivity(), AppVersionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;
            case R.id.more_share:
                showShareDialog();
                break;
            case R.id.more_touxiang:
                int checkReadStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                // Reading the picked image needs storage access, so the picker is not opened until
                // the permission is granted.
                if(checkReadStoragePermission != PackageManager.PERMISSION_GRANTED){

                    // Uses the fragment's requestPermissions so the answer arrives in this
                    // fragment's onRequestPermissionsResult with code 1; the return leaves the tap
                    // for that callback to replay.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    Log.d(TAG,"申请权限！--onClick");
                    return;
                }else {
                    if (isLogin){
                        setPhoto();
                    }
                    else {
                        intent = new Intent(getActivity(), LoginRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

            break;
        }
    }

    /**
     * Decodes the file at path in two passes: a bounds-only pass reads its size, then a real
     * decode subsamples it toward 320x480. Returns null when path is empty or the file cannot be
     * decoded.
     */
    public Bitmap getPic() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)){
            BitmapFactory.Options option=new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight but allocates
            // no pixels.
            option.inJustDecodeBounds=true;
            bitmap=BitmapFactory.decodeFile(path,option);

            //原图尺寸
            int imageHeight=option.outHeight;
            int imageWidth=option.outWidth;
            //设置缩放比例
            int scaleFactor=1;
            //设置想要的缩放后的大小
            int minHeight=480;
            int minWidth=320;
            //确定缩放比例，使用取大的那个
            scaleFactor=Math.max(imageWidth/minWidth,imageHeight/minHeight);

            option.inJustDecodeBounds=false;
            option.inSampleSize=scaleFactor;
            // Second pass with the sample size applied; this bitmap is what callers show and
            // upload.
            bitmap=BitmapFactory.decodeFile(path,option);
        }
        return bitmap;
    }

    /**
     * Opens the selector for one image with cropping and a camera entry, styled in the app's blue
     * and white; its answer comes back to onActivityResult under REQUEST_CODE.
     */
    private void setPhoto() {

        ImageConfig imageConfig
                = new ImageConfig.Builder(new GlideLoader())
                .steepToolBarColor(getResources().getColor(R.color.blue))
                .titleBgColor(getResources().getColor(R.color.blue))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .singleSelect()
                .crop()
                .mutiSelectMaxSize(9)
                .pathList(pathList)
                .filePath("/ImageSelector/Pictures")
                .showCamera()
                .requestCode(REQUEST_CODE)
                .build();
        ImageSelector.open(this, imageConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG,"requestCode="+requestCode);
        // Code 1 is the storage request from the avatar tap; a grant replays that tap so the
        // picker opens without a second touch, and a refusal for code 1 does nothing here.
        if (requestCode == 1) {

            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                onClick(mImage_touxiang);// the tap again, now with the permission

            }
        }else {
            Log.d(TAG,"权限被拒绝--onRequestPermissionsResult");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request code or a missing intent leaves path, preferences
        // and avatar untouched.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            //Get image select result.
            List<String> pathList
                    = data.getStringArrayListExtra("select_result");
            //Get select image paths from the result.
            for (String path : pathList) {
                Log.i("ImagePathList", path);
            }
            // Replaces the field's contents rather than the reference, because the field is the
            // list handed to the picker config.
            this.pathList.clear();
            this.pathList.addAll(pathList);
            Log.d(TAG, "pathList.size()=" + pathList.size());

            if (pathList.size()>0){
                // Takes the last selected path; if the list is empty, path keeps its earlier value
                // and that value is saved again below.
                path=pathList.get(pathList.size()-1);
            }
            editor.putString("picture path",path);
            // commit writes synchronously, so the next onResume already reads the new path.
            editor.commit();

            //将图片上传至服务器
            Bitmap bitmap = getPic();
            if (bitmap!=null){
                UploadTask uploadTask = new UploadTask();
                // The upload runs on a background thread while the decoded bitmap is shown at
                // once, whatever the upload's outcome.
                uploadTask.execute(bitmap);
                mImage_touxiang.setImageBitmap(bitmap);
                this.pathList.clear();
            }
        }
    }
    /**
     * Background upload of one bitmap: it encodes the image into memory, posts it as multipart
     * form data and returns the response body as a string, or null when there is no response.
     */
    private class UploadTask extends AsyncTask<Bitmap,Void,String>{

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            String result=null;
            // A null first argument skips encoding and the network entirely.
            if (bitmaps[0] == null) {
                return null;
            }
            Bitmap bitmap = bitmaps[0];

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on this first encoding.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            int options = 100;
            // Integer division by 1024 twice gives whole mebibytes, so the loop runs only past 150
            // MiB. Each pass drops the quality by 10 and re-encodes as JPEG into the cleared
            // buffer, for example 100, then 90, then 80.
            while (os.size() / 1024 / 1024 > 150) {	//判断如果图片大于150M,进行压缩
                options -= 10;//每次都减少10
                os.reset();//重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);//这里压缩options%，把压缩后的数据存放到baos中
            }
            // The encoded bytes are wrapped as a stream because the multipart entity takes its
            // file content as an InputStream.
            InputStream is = new ByteArrayInputStream(os.toByteArray());

            DefaultHttpClient httpclient = new DefaultHttpClient();
            String url;
            // The fixed upload address is passed through ServerUrl.rewrite before use, and the
            // post goes to whatever that returns.
            url = ServerUrl.rewrite("http://203.0.113.10/CXM/upload.php");
            HttpPost httppost = new HttpPost(url);
            httppost.setHeader("Content-Type", "multipart/form-data; boundary=AaB03x");

            HttpResponse response = null;	//HttpResponse是个接口，就不能new了
            MultipartEntity reqEntity = new MultipartEntity(); 		//post方式的entity


            Log.d("MeFragment","path="+path);
            Log.d("MeFragment","name"+ path.split("Pictures/")[1]);
            // The file part goes under the field name "upfile" with a millisecond timestamp as its
            // file name, for example 1700000000000.png, and the account value from email as the
            // first argument.
            reqEntity.addPart(email, "upfile", System.currentTimeMillis()+".png", is);
            httppost.setEntity(reqEntity);
            Log.i(TAG, "request " + httppost.getRequestLine());

            try {
                // On either exception, response stays null and the method skips to closing the
                // streams and returns null.
                response = httpclient.execute(httppost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(response != null ){
                Log.i(TAG, "response " + response.getStatusLine().toString());
                InputStream responseIs = null;

                try {
                    responseIs = response.getEntity().getContent();
                    StringBuffer out = new StringBuffer();
                    byte[] b = new byte[4096];
                    // Reads the body in 4096-byte chunks until read returns -1, appending each
                    // chunk to the buffer.
                    for (int n; (n = responseIs.read(b)) != -1;) {
                        out.append(new String(b, 0, n));
                    }
                    responseIs.close();
                    httpclient.getConnectionManager().shutdown();

                    Log.d(TAG,"------"+out.toString());
                    result=out.toString();
                    // On a readable response the body is returned here, before the stream cleanup
                    // below.
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {	//inputStream对象
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(os!=null){
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when there was no response or reading it threw, so result is still
            // null.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG,"result="+s);
        }


    }


    /**
     * Builds a dialog from the share layout and wires one listener per platform, each sending the
     * same text; cancel just dismisses it.
     */
    private void showShareDialog() {
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));

        View view = View.inflate(getActivity(), R.layout.dialog_share, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the screen height pushes the window down to the bottom edge, and
        // MATCH_PARENT stretches it across the full width.
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the changed attributes to the window before it is shown.
        dialog.onWindowAttributesChanged(wl);
        dialog.show();

        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //facebook分享
        view.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform facebook = ShareSDK.getPlatform(getActivity(), Facebook.NAME);
                Facebook.ShareParams sp = new Facebook.ShareParams();
                // Any stored account for the platform is removed first, so each share starts
                // without a previously cached authorization.
                if(facebook.isValid()) {
                    facebook.removeAccount();
                }
                sp.setTitle(getString(R.string.app_name));
                sp.setTitleUrl("https://www.carshare.example");
                sp.setText(text);
                sp.setSite(getString(R.string.app_name));
                facebook.share(sp);

                // After the ShareSDK call, the Facebook SDK's own share dialog is also opened with
                // the same text and link.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentDescription(
                                text)
                        .setContentUrl(Uri.parse("https://www.carshare.example"))
                        .build();
                ShareDialog.show(getActivity(),content);
            }
        });
        //twitter分享
        view.findViewById(R.id.share_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform twitter = ShareSDK.getPlatform(getActivity(), Twitter.NAME);
                Twitter.ShareParams sp = new Twitter.ShareParams();
                // Same sequence as the Facebook button: clear any stored account, then share the
                // title and text.
                if(twitter.isValid()) {
                    twitter.removeAccount();
                }
                sp.setTitle(getString(R.string.app_name));
                sp.setText(text);
                twitter.share(sp);
            }
        });
        //mail分享
        view.findViewById(R.id.share_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform email = ShareSDK.getPlatform(getActivity(), Email.NAME);
                Email.ShareParams sp = new Email.ShareParams();
                if(email.isValid()) {
                    email.removeAccount();
                }
                // The email and message buttons add " APP" to the title that the other buttons
                // send unchanged.
                sp.setTitle(getString(R.string.app_name)+" APP");
                sp.setText(text);
                //调用系统默认分享
                email.share(sp);
            }
        });
        //message分享
        view.findViewById(R.id.share_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform shortMessage = ShareSDK.getPlatform(getActivity(), ShortMessage.NAME);
                ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
                if(shortMessage.isValid()) {
                    shortMessage.removeAccount();
                }
                sp.setTitle(getString(R.string.app_name)+" APP");
                sp.setText(text);
               shortMessage.share(sp);

            }
        });
    }


}

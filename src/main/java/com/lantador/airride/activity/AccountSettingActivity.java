/*
 * Shows the account screen from shared preferences: the first name, the email, and the avatar
 * whose file path was saved earlier. It also offers entries for changing the password, picking a
 * new avatar and logging out. Picking opens ImageSelector under REQUEST_CODE. onActivityResult
 * then stores the last returned path, decodes a downsampled bitmap through getPic, shows it, and
 * passes it to UploadTask. UploadTask encodes the bitmap and POSTs it as multipart data on a
 * background thread. Logout clears the login flag and the stored picture path, first signing out
 * of Facebook when the "facebook" preference is "yes", and then closes the screen. initView must
 * run before initEvent because initEvent reads the preferences and fields that initView sets.
 */
package com.lantador.airride.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.utils.CircleImageView;
import com.lantador.airride.utils.Constants;
import com.lantador.airride.utils.ServerUrl;
import com.lantador.airride.utils.GlideLoader;
import com.lantador.airride.utils.MultipartEntity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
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

public class AccountSettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 返回按钮
     */
    private ImageView mImage_back;
    private static final String TAG = "AccountSettingActivity";
    /**
     * 标题
     */
    private TextView mText_title;
    /**
     * 密码
     */
    private RelativeLayout mRl_pwd;
    /**
     * 退出登录
     */
    private Button mButton_logout;

    /**
     * 修改头像
     */
    private LinearLayout mLin_account_photo;
    private CircleImageView mImage_photo;
    private TextView mText_name;
    private TextView mText_email;
    private String name;
    private String email;
    /**
     * Read once in initView; it decides whether initEvent shows the stored profile or the blank
     * placeholder.
     */
    private boolean isLogin;


    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        MyApplication.addActivity(this);
        initView();//初始化UI
        initEvent();//初始化事件
    }

    /**
     * Fills the screen from the state loaded in initView and from the stored picture path. A
     * logged-out user gets empty texts and the default avatar image.
     */
    private void initEvent() {
        mImage_back.setOnClickListener(this);
        mText_title.setText(R.string.account);
        //退出登录事件
        mButton_logout.setOnClickListener(this);
        //返回按钮事件
        mImage_back.setOnClickListener(this);
        //修改密码事件
        mRl_pwd.setOnClickListener(this);
        //修改头像
        mLin_account_photo.setOnClickListener(this);
        //获取本地存放的头像路径
        path=preferences.getString("picture path","");
        // The avatar is restored only when the user is logged in, a path is stored and getPic
        // decodes a bitmap. Otherwise the layout's own image stays.
        if (isLogin) {
            mText_name.setText(name);
            mText_email.setText(email);
            if (!TextUtils.isEmpty(path)) {
                Bitmap bitmap = getPic();
                if (bitmap != null) {
                    //调用CircleImageView设置头像
                    mImage_photo.setImageBitmap(bitmap);
                    // Clears the previous selection so that the next selector opening starts with
                    // nothing preselected.
                    pathList.clear();
                }
            }
        } else {
            mText_name.setText("");
            mText_email.setText("");
            mImage_photo.setImageResource(R.mipmap.account_touxiang);
        }
        mButton_logout.setOnClickListener(this);
    }


    private void initView() {

        mImage_back = (ImageView) findViewById(R.id.white_top_bar_back);//返回按钮
        mText_title = (TextView) findViewById(R.id.white_top_bar_title);//标题

        mRl_pwd = (RelativeLayout) findViewById(R.id.account_rl_pwd);

        mLin_account_photo = (LinearLayout) findViewById(R.id.account_setting_photo);//修改头像
        mImage_photo = (CircleImageView) findViewById(R.id.account_setting_me_account);
        mText_name = (TextView) findViewById(R.id.account_setting_me_name);
        mText_email = (TextView) findViewById(R.id.account_setting_me_email);
        mButton_logout = (Button) findViewById(R.id.account_setting_me_logout);

        preferences = MyApplication.preferences;
        editor = preferences.edit();

        // Only the first name is shown as the display name; the email comes from the "name" key.
        name = preferences.getString("firstName", "");

        email = preferences.getString("name", "");
        isLogin = preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.white_top_bar_back:
                finish();
                break;
            case R.id.account_rl_pwd:
                // CLEAR_TOP closes any activities above an existing AccountPasswordActivity in the
                // task instead of stacking a second one above them.
                startActivity(new Intent(this, AccountPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.account_setting_photo:
                setPhoto();
                break;
            case R.id.account_setting_me_logout:
                setLogout();
                break;

        }
    }

    /**
     * For a Facebook account with no current access token, nothing is cleared and the screen just
     * closes. A non-Facebook account always clears the login flag and picture path.
     */
    private void setLogout() {
        String facebook = preferences.getString("facebook", "no");
        if (facebook.equals("yes")) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                LoginManager.getInstance().logOut();// 退出登录
                editor.putBoolean(Constants.PREFERENCES_ISLOGIN, false);
                editor.putString("facebook", "no");
                editor.remove(Constants.PREFENCES_PICTURE_PATH);
                editor.commit();
                mImage_photo.setImageResource(R.mipmap.account_touxiang);
                mText_name.setText("");
                mText_email.setText("");

            }

        } else {

            editor.putBoolean(Constants.PREFERENCES_ISLOGIN, false);
            editor.remove(Constants.PREFENCES_PICTURE_PATH);
            editor.commit();
            mImage_photo.setImageResource(R.mipmap.account_touxiang);
            mText_name.setText("");
            mText_email.setText("");

        }
        // Runs after either branch, so logout always leaves this screen.
        finish();
    }

    /**
     * Passed to the selector and matched in onActivityResult to recognise its result.
     */
    public static final int REQUEST_CODE = 1000;
    /**
     * Earlier selection handed to the selector as preselected paths; it is filled from each result
     * and emptied again once an avatar is shown.
     */
    private ArrayList<String> pathList = new ArrayList<>();
    /**
     * Path of the chosen image. initEvent loads it from preferences and onActivityResult replaces
     * it; getPic and UploadTask read it.
     */
    private String path;
    Intent intent;

    /**
     * Decodes in two passes. The first reads only the bounds; the second uses inSampleSize =
     * max(width/320, height/480) with integer division. A 3000x4000 image gives wi 9 and hi 8, so
     * the sample size is 9. A 200x300 image gives 0, which the decoder treats as no scaling. Each
     * call also stores path under "picture path". Returns null when path is empty or the decode
     * fails.
     */
    public Bitmap getPic() {
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            editor.putString("picture path", path);
            editor.commit();
            //拿到图片的宽和高
            int height = options.outHeight;
            int width = options.outWidth + 1;
            //inSampleSize:指定缩略大小  当inSampleSize的值为2时,缩略图的宽和高都为原图的二分之一，内存占用缩小到原来的四分之一
            options.inSampleSize = 1;
            int ww = 320;//具体设计的imageview的宽
            int hh = 480;//具体设计的imageview的高
            int be = 1;//be = 1,则表示不缩放
            int wi = options.outWidth / ww;//以imageview的宽为标准进行压缩
            int hi = options.outHeight / hh;//以imageview的高为标准进行压缩
            // The larger ratio wins, so the decoded image fits within 320x480 on both sides,
            // subject to integer rounding.
            be = Math.max(wi, hi);
            //表示把图片进行缩放几分之选一
            options.inSampleSize = be;
            options.inJustDecodeBounds = false;
            //再次加载图片
            return BitmapFactory.decodeFile(path, options);
        }
        return null;
    }


    private void setPhoto() {

        ImageConfig imageConfig = new ImageConfig.Builder(
                new GlideLoader())
                // 状态栏颜色
                .steepToolBarColor(getResources().getColor(R.color.blue))
                // 标题的背景颜色
                .titleBgColor(getResources().getColor(R.color.blue))
                // 提交按钮字体的颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                // 标题颜色
                .titleTextColor(getResources().getColor(R.color.white))
                // 开启单选
                .singleSelect()
                // 开启裁剪功能
                .crop()
                // 多选时的最大数量
                .mutiSelectMaxSize(9)
                //上次的选中记录
                .pathList(pathList)
                // 保存文件的路径
                .filePath("/ImageSelector/Pictures")
                .showCamera()
                .requestCode(REQUEST_CODE)
                .build();
        ImageSelector.open(this, imageConfig);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                //返回已选择的图片数据(路径list)
                List<String> pathList = data.getStringArrayListExtra("select_result");
                for (String path : pathList) {
                    Log.i(TAG, path);
                }
                this.pathList.clear();
                this.pathList.addAll(pathList);
                if (pathList.size() > 0) {
                    // Takes the last entry. With singleSelect there is one path. If the list is
                    // empty, path keeps its previous value, and that value is stored and decoded
                    // again below.
                    path = pathList.get(pathList.size() - 1);
                }
                //保存路径到sharedpreferences
                editor.putString("picture path", path);
                editor.commit();
                Bitmap bitmap = getPic();
                //拿到了bitmap
                if (bitmap != null) {
                    //上传服务器
                    UploadTask task = new UploadTask();
                    // The upload runs in the background while the new avatar is shown at once,
                    // without waiting for the server's answer.
                    task.execute(bitmap);
                    //调用CircleImageView设置头像
                    mImage_photo.setImageBitmap(bitmap);
                    this.pathList.clear();
                }
            }
        }
    }

    /**
     * Takes the decoded bitmap and returns the server's response body, or null when there is no
     * bitmap, no response or a read error.
     */
    private class UploadTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            // A null bitmap returns before any encoding or network work.
            if (bitmaps[0] == null) {
                return null;
            }
            //1.拿到bitmap对象
            Bitmap bm = bitmaps[0];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            //100：不压缩 把压缩后的数据存放到 out 中
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            //循环判断压缩后图片是否大于150M,是则继续缩小
            int options = 100;
            // The first pass is PNG, which ignores the quality value. Only when that output
            // exceeds 150 MiB does the loop re-encode as JPEG, at 90, then 80 and so on, until the
            // size drops to 150 MiB or below. For example, 160 MiB of PNG leads to a JPEG pass at
            // quality 90.
            while (out.size() / 1024 / 1024 > 150) {
                options -= 10;//每次都减少10
                out.reset();//重置baos即清空baos
                bm.compress(Bitmap.CompressFormat.JPEG, options, out);//这里压缩options %,把压缩后的数据存放到out中
            }
            //2.把bitmap转换成InputStream
            InputStream in = new ByteArrayInputStream(out.toByteArray());


            DefaultHttpClient httpclient = new DefaultHttpClient();
            String url = ServerUrl.rewrite("http://203.0.113.10/CXM/upload.php");
            // 请求的网址和端口
            HttpPost httppost = new HttpPost(url);
            // 设置头部
            httppost.setHeader("Content-Type", "multipart/form-data; boundary=AaB03x");
            MultipartEntity reqEntity = new MultipartEntity();


            Log.d(TAG, "path=" + path);
            Log.d(TAG, "name" + path.split("Pictures/")[1]);

            // The stored email is passed along with the field name "upfile" and a file name made
            // from the current millisecond time plus ".png", so each upload gets a new name.
            reqEntity.addPart(email, "upfile", System.currentTimeMillis() + ".png", in);

            httppost.setEntity(reqEntity);
            Log.i(TAG, "request " + httppost.getRequestLine());
            HttpResponse response = null;
            try {
                // On either exception the trace is printed and response stays null, so control
                // falls through to closing the streams and returning null.
                response = httpclient.execute(httppost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null) {
                Log.i(TAG, "response " + response.getStatusLine().toString());
                try {
                    InputStream is = response.getEntity().getContent();
                    StringBuffer responseText = new StringBuffer();
                    byte[] b = new byte[4096];
                    // Reads the body in 4096-byte chunks until read returns -1, turning each chunk
                    // into a String with the platform default charset.
                    for (int n; (n = is.read(b)) != -1; ) {
                        responseText.append(new String(b, 0, n));
                    }
                    is.close();
                    // On this path the connection manager is shut down right before the body is
                    // returned, so the stream closing further down runs only when there is no
                    // response or reading fails.
                    httpclient.getConnectionManager().shutdown();
                    Log.d(TAG, "------" + responseText.toString());
                    return responseText.toString();


                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "result=" + s);

        }

    }


}

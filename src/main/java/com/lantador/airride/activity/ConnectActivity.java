/*
 * Shows a connection screen with a ViewFlipper that is swiped left or right between two positions,
 * updating a car label to match, plus bottom buttons that lead to other screens. onCreate inflates
 * the layout, registers the activity with MyApplication, and must call initView before initEvent,
 * because initEvent attaches listeners to the fields initView fills. The activity is both the
 * click and the touch listener. onClick sends the sport and more buttons to MainActivity with a
 * personal_mode extra and the connect button to DiscoverActivity. onTouch compares the press and
 * release positions and keeps currentIndex in step with the flipper.
 */
package com.lantador.airride.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.core.DiscoverActivity;

public class ConnectActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private RadioButton mRb_vehicle, mRb_sport, mRb_more;
    private Button mBtn_connect;
    private TextView mText_num,mText_car;
    private ViewFlipper viewFlipper;
    Intent intent;
    /**
     * X position of the last ACTION_DOWN on the flipper, kept so ACTION_UP can work out how far
     * and which way the finger moved.
     */
    private float touchDownX;
    private float touchUpX;
    private LinearLayout rootview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        MyApplication.addActivity(this);
        // The root layout holds the system UI visibility state that the click listener below steps
        // through.
        rootview = (LinearLayout) findViewById(R.id.linearlyout);
        // Starting with navigation hidden means the first tap on the root releases the navigation
        // keys.
        rootview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Tapping the root cycles the system UI flags: hidden navigation, released, low profile,
        // then hidden navigation again. Any other flag value is left as it is.
        rootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int flag = rootview.getSystemUiVisibility();
                if (flag == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    //释放虚拟导航键
                    rootview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else if (flag == View.SYSTEM_UI_FLAG_VISIBLE) {
                    //低调模式（SYSTEM_UI_FLAG_LOW_PROFILE）
                    rootview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else if (flag == View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                    rootview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }

            }
        });
        initView();
        initEvent();
    }

    /**
     * Mirrors which flipper child is shown, counting from 1; onTouch keeps it between 1 and 2 so
     * the flipper never wraps around.
     */
    private int currentIndex = 1;

    private void initEvent() {
        mRb_vehicle.setOnClickListener(this);
        mRb_sport.setOnClickListener(this);
        mRb_more.setOnClickListener(this);
        mBtn_connect.setOnClickListener(this);
        viewFlipper.setOnTouchListener(this);
        // Marks the vehicle button as selected; it gets a click listener but has no case in
        // onClick, so tapping it does nothing more.
        mRb_vehicle.setSelected(true);
    }

    private void initView() {
        mRb_vehicle = (RadioButton) findViewById(R.id.main_bottom_vehicle);
        mRb_sport = (RadioButton) findViewById(R.id.main_bottom_sport);
        mRb_more = (RadioButton) findViewById(R.id.main_bottom_more);
        mBtn_connect = (Button) findViewById(R.id.connect);
        mText_num = (TextView) findViewById(R.id.connect_num);
        mText_car = (TextView) findViewById(R.id.connect_car);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
    }


    @Override
    public void onClick(View v) {
        // A fresh intent is built on each click; the connect case ignores it and builds its own.
        intent = new Intent();
        switch (v.getId()) {
            case R.id.main_bottom_sport:
                /*描述：
                跳转到MainActivity，并将模式处于运动状态*/
                intent.setClass(this, MainActivity.class);
                intent.putExtra("personal_mode", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除目标界面之上的界面
                startActivity(intent);
                // finish() takes this screen off the back stack, whereas the connect case leaves
                // it under DiscoverActivity.
                finish();
                break;
            case R.id.main_bottom_more:
                /*描述：
                跳转到MainActivity，并将模式处于个人状态*/
                intent.setClass(this, MainActivity.class);
                intent.putExtra("personal_mode", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除目标界面之上的界面
                startActivity(intent);
                finish();
                break;
            case R.id.connect:
                startActivity(new Intent(this, DiscoverActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }

    }

    /*1.通过getAction对动作进行判断getAction()
    1.1通过判断是否是当前的ACTION_DOWN事件
    2.当手指触摸到屏幕的时候，判断getX()
    返回的坐标是触摸点相对左边和顶边的距
    离，而getRawX（）值是触摸点相对屏幕
    左边和顶部边界的距离*/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for ACTION_DOWN claims the gesture, so the view goes on to receive the
        // matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = event.getX();
            // The 100 pixel threshold keeps small moves from flipping; for example, down at 300
            // and up at 450 gives 150, a right swipe to the previous view.
            if (touchUpX - touchDownX > 100) {//手指向右滑，显示上一个
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
                // At index 1 a right swipe loads the animations but changes nothing else, so the
                // first child stays shown.
                if (currentIndex > 1) {
                    currentIndex--;
                    viewFlipper.showPrevious();
                    if (currentIndex >= 2) {
                        mText_car.setText("SBW777SG");//判断第二个
                    } else if (currentIndex <= 1) {
                        mText_car.setText("SBW666SG");
                    }

                }
            } else if (touchDownX - touchUpX > 100) {//手指向左滑，显示下一个
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                // Mirrors the right swipe: from index 1 it moves to 2, shows the next child and
                // sets the second label; at 2 nothing moves.
                if (currentIndex < 2) {
                    currentIndex++;
                    viewFlipper.showNext();
                    if (currentIndex >= 2) {
                        mText_car.setText("SBW777SG");//判断第二个
                    } else if (currentIndex <= 1) {
                        mText_car.setText("SBW666SG");
                    }
                }
            }
            return true;
        }
        // Other actions, such as moves, are not consumed here.
        return false;
    }
}

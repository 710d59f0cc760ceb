package com.lantador.airride.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.utils.Constants;

/**
 * The main screen: the Vehicle, Sport and More tabs over the bottom radio group. Each tab's
 * fragment is created once; the shown one is attached and the others detached, so only the
 * shown tab's fragment is resumed and answers Bluetooth events. The personal_mode extra opens
 * Sport for 1 and More for 2, otherwise Vehicle.
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG_VEHICLE = "vehicle";
    private static final String TAG_SPORT = "sport";
    private static final String TAG_MORE = "more";

    private RadioGroup mRadioGroup;
    private RadioButton mRb_vehicle, mRb_sport, mRb_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.addActivity(this);
        mRadioGroup = (RadioGroup) findViewById(R.id.main_bottom_group);
        mRb_vehicle = (RadioButton) findViewById(R.id.main_bottom_vehicle);
        mRb_sport = (RadioButton) findViewById(R.id.main_bottom_sport);
        mRb_more = (RadioButton) findViewById(R.id.main_bottom_more);
        mRadioGroup.setOnCheckedChangeListener(this);
        int mode = getIntent().getIntExtra(Constants.PREFENCES_PERSONAL_MODE, 0);
        if (mode == 1) {
            mRb_sport.setChecked(true);
        } else if (mode == 2) {
            mRb_more.setChecked(true);
        } else {
            mRb_vehicle.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.main_bottom_vehicle:
                showTab(TAG_VEHICLE);
                break;
            case R.id.main_bottom_sport:
                showTab(TAG_SPORT);
                break;
            case R.id.main_bottom_more:
                showTab(TAG_MORE);
                break;
            default:
                break;
        }
    }

    /**
     * Attaches the tab's fragment (adding it the first time) and detaches the other tabs'.
     */
    private void showTab(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (String other : new String[]{TAG_VEHICLE, TAG_SPORT, TAG_MORE}) {
            Fragment fragment = manager.findFragmentByTag(other);
            if (!other.equals(tag) && fragment != null && !fragment.isDetached()) {
                transaction.detach(fragment);
            }
        }
        Fragment shown = manager.findFragmentByTag(tag);
        if (shown == null) {
            transaction.add(R.id.main_container, newTab(tag), tag);
        } else if (shown.isDetached()) {
            transaction.attach(shown);
        }
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    private Fragment newTab(String tag) {
        if (TAG_SPORT.equals(tag)) {
            return new SportFragment();
        } else if (TAG_MORE.equals(tag)) {
            return new MoreFragment();
        }
        return new VehicleFragment();
    }
}

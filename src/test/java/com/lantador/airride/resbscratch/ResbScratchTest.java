package com.lantador.airride.resbscratch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lantador.airride.R;
import com.lantador.airride.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

// Scratch check by helper resb; deleted after use.
@RunWith(RobolectricTestRunner.class)
public class ResbScratchTest {
    private Activity start(Class<? extends Activity> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private void vis(Activity a, int... ids) {
        for (int id : ids) {
            View v = a.findViewById(id);
            assertNotNull(a.getResources().getResourceEntryName(id), v);
            assertTrue(a.getResources().getResourceEntryName(id) + " shown", v.isShown());
        }
    }

    @Test
    public void screens() {
        Activity a;
        a = start(AccountPasswordActivity.class, null);
        vis(a, R.id.save, R.id.edit_old_password, R.id.edit_new_password, R.id.edit_re_new_password, R.id.white_top_bar_title);
        a = start(AccountSettingActivity.class, null);
        vis(a, R.id.account_setting_me_logout, R.id.account_rl_pwd, R.id.account_setting_me_account, R.id.account_setting_photo);
        a = start(AppVersionActivity.class, null);
        vis(a, R.id.version);
        System.out.println("VERSION " + ((android.widget.TextView) a.findViewById(R.id.version)).getText());
        a = start(ForgotPasswordActivity.class, null);
        vis(a, R.id.send_email);
        a = start(LoginRegisterActivity.class, null);
        vis(a, R.id.skip, R.id.login_email, R.id.login_pwd, R.id.login__register_login, R.id.login__register_signup, R.id.login__register_forgot_password, R.id.login__register_facebook_login);
        a = start(ServiceActivity.class, null);
        vis(a, R.id.rl_email, R.id.service_iv);
        a = start(SignUpActivity.class, null);
        vis(a, R.id.sign_up, R.id.sign_edit_email);
        a = start(VideoActivity.class, null);
        vis(a, R.id.webview);
        Intent t = new Intent().putExtra("location", "[{\"latitude\":\"1.0\",\"longitude\":\"2.0\"}]").putExtra("distance", "1.5");
        a = start(TrackHistoryActivity.class, t);
        vis(a, R.id.track_history_date, R.id.track_history_distance, R.id.track_top_speed, R.id.activity_do_view, R.id.activity_track_history_back);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.track_do).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_dialog).getVisibility());
        a.findViewById(R.id.activity_do_view).performClick();
        vis(a, R.id.delete_delete, R.id.track_cancel);
        a.findViewById(R.id.delete_delete).performClick();
        vis(a, R.id.dialog_ok, R.id.dialog_cancel);
        Intent h = new Intent().putExtra("timeInterval", "1500000000").putExtra("time", "65").putExtra("JsonArray", "[]");
        a = start(ActivitiesToHistory.class, h);
        vis(a, R.id.activities_to_history_date, R.id.activities_distance, R.id.activities_to_history_time, R.id.activities_do_view);
        a.findViewById(R.id.activities_do_view).performClick();
        vis(a, R.id.activities_to_history_delete, R.id.activities_to_history_cancel);
        a = start(MainActivity.class, new Intent().putExtra("personal_mode", 2));
        vis(a, R.id.more_touxiang, R.id.more_name, R.id.more_share, R.id.more_login);
        a.findViewById(R.id.more_share).performClick();
        a = start(MainActivity.class, new Intent().putExtra("personal_mode", 1));
        vis(a, R.id.sport_top_iv, R.id.sport_music, R.id.sport_button_start, R.id.sport_text_time, R.id.sport_text_speed, R.id.sport_text_distance, R.id.sport_text_avg_speed);
        assertEquals(View.GONE, a.findViewById(R.id.sport_rl_unstart).getVisibility());
    }
}

// Stand-in for the Facebook SDK's LoginManager: opens the stand-in sign-in screen (FacebookActivity) and turns its result into a sign-in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class LoginManager {
    /** The request code the sign-in screen is started with. */
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private LoginBehavior loginBehavior;
    private Set<String> permissions = new HashSet<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The behavior is stored but changes nothing here, unlike the SDK, where it chooses how the
     * sign-in is shown.
     */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Every requested permission counts as granted, unlike the SDK, where the person may
        // decline some.
        this.permissions = new HashSet<>(permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                finishLogIn(resultCode, data, callback);
                return true;
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** OK with the typed name and email signs in; Back cancels; anything else is an error. */
    private void finishLogIn(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onError(new FacebookException("Log in did not complete"));
            return;
        }
        String name = data.getStringExtra(FacebookActivity.EXTRA_NAME).trim();
        String email = data.getStringExtra(FacebookActivity.EXTRA_EMAIL).trim();
        // One person is one id: the id follows from the email.
        String userId = String.valueOf(email.toLowerCase().hashCode() & 0x7fffffffL);
        int space = name.indexOf(' ');
        AccessToken accessToken = new AccessToken(userId, name, email, permissions);
        AccessToken.setCurrentAccessToken(accessToken);
        // The first name is the typed name up to its first space, where the SDK gets it from
        // Facebook.
        Profile.setCurrentProfile(new Profile(userId, space < 0 ? name : name.substring(0, space), name));
        callback.onSuccess(new LoginResult(accessToken, permissions));
    }
}

// Stand-in for the Facebook SDK's LoginBehavior: how to sign in; the stand-in sign-in screen is the same for each.
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}

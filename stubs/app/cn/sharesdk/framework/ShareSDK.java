// Stand-in for ShareSDK's ShareSDK: gives the platforms, which hand what is shared on to Android.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.twitter.Twitter;

public final class ShareSDK {
    private static Context context;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        ShareSDK.context = context;
    }

    /** The platform of that NAME, sharing through the given context (or the one of initSDK); null for an unknown name. */
    public static Platform getPlatform(Context context, String name) {
        Context shareContext = context != null ? context : ShareSDK.context;
        if (Facebook.NAME.equals(name)) {
            return new Facebook(shareContext);
        } else if (Twitter.NAME.equals(name)) {
            return new Twitter(shareContext);
        } else if (Email.NAME.equals(name)) {
            return new Email(shareContext);
        } else if (ShortMessage.NAME.equals(name)) {
            return new ShortMessage(shareContext);
        }
        return null;
    }
}

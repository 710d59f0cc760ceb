// Stand-in for ShareSDK's ShortMessage platform: shares the text as the body of an SMS through Android.
package cn.sharesdk.system.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
    public static final String NAME = "ShortMessage";

    public ShortMessage(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Intent intentFor(Platform.ShareParams params) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                .putExtra("sms_body", params.getText());
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}

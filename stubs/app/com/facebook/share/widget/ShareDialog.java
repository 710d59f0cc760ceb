// Stand-in for the Facebook SDK's ShareDialog: hands the link (after its description) to Android's share sheet.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        String text = content.getContentUrl() == null ? "" : content.getContentUrl().toString();
        if (content.getContentDescription() != null) {
            text = content.getContentDescription() + "\n" + text;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, "Share on Facebook"));
    }
}

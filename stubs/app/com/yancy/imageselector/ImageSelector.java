// Stand-in for the image selector library's ImageSelector: opens ImageSelectorActivity for the config's request code.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public final class ImageSelector {
    private ImageSelector() {
    }

    public static void open(Activity activity, ImageConfig config) {
        ImageSelectorActivity.config = config;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), config.getRequestCode());
    }

    public static void open(Fragment fragment, ImageConfig config) {
        ImageSelectorActivity.config = config;
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ImageSelectorActivity.class),
                config.getRequestCode());
    }
}

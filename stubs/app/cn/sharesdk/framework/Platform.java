// Stand-in for ShareSDK's Platform: no account is ever authorised here; share hands the text to Android's share sheet (Email and ShortMessage send it their own way).
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class Platform {
    private final Context context;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /**
     * Always false in this stub, so no platform counts as authorised; in ShareSDK it reports
     * whether a valid authorisation is held.
     */
    public boolean isValid() {
        return false;
    }

    /**
     * Does nothing here; ShareSDK's version clears the stored authorisation.
     */
    public void removeAccount() {
    }

    public void share(ShareParams params) {
        Intent intent = intentFor(params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The share sheet with the text (and the title's link, if any). */
    protected Intent intentFor(ShareParams params) {
        String text = params.getText();
        if (params.getTitleUrl() != null) {
            text = text + "\n" + params.getTitleUrl();
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(send, "Share on " + getName());
    }

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String site;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setSite(String site) {
            this.site = site;
        }
    }
}

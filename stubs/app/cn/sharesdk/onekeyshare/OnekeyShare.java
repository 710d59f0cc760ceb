// Stand-in for ShareSDK's OnekeyShare: keeps the options the app sets; the app shows its own share dialog.
package cn.sharesdk.onekeyshare;

public class OnekeyShare {
    private String title;
    private boolean ssoDisabled;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

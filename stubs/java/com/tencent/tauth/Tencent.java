// Stand-in for the QQ sign-in SDK's Tencent (not served by any registry here): QQ sign-in is not rebuilt; login()
// answers with onError on the main thread, so no one is ever signed in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private static final int ERROR_NOT_AVAILABLE = -1;

    private String accessToken;
    private String openId;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    public int login(Activity activity, String scope, final IUiListener listener, boolean qrcode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ sign-in is not available in this build",
                            "no QQ SDK in this build"));
                }
            }
        });
        return ERROR_NOT_AVAILABLE;
    }

    /** Nothing to hand over: no QQ sign-in screen is ever started. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        // expiresIn is ignored, so a token set here never expires; the QQ SDK's isSessionValid
        // also checks the expiry time.
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}

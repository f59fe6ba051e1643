// Stand-in for the QQ sign-in SDK's IUiListener (not served by any registry here): the outcome callbacks the app implements.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

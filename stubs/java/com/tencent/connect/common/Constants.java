// Stand-in for the QQ sign-in SDK's Constants (not served by any registry here): the request codes the app checks;
// the values are this stand-in's own.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 5801;
    public static final int REQUEST_APPBAR = 5802;
}

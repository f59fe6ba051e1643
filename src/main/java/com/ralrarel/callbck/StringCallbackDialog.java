/*
 * OkGo callback that delivers the raw response body as a String and shows the activity's loading
 * dialog for the length of the request. Unlike the JSON callbacks it does no code check, so any
 * body is returned as text.
 */
package com.ralrarel.callbck;

import android.text.TextUtils;
import android.widget.TextView;

import com.ralrarel.R;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.view.LoadingDialog;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

public abstract class StringCallbackDialog extends AbsCallback<String> {

    private StringConvert convert;
    BaseActivity activity;
    /**
     * Optional status text, written into the dialog's status_msg view when the request starts.
     */
    String status_msg_text;

    public StringCallbackDialog(BaseActivity activity) {
        this.activity = activity;
        this.convert = new StringConvert();
    }
    public StringCallbackDialog(BaseActivity activity,String status_msg_text) {
        this.activity = activity;
        this.status_msg_text = status_msg_text;
        this.convert = new StringConvert();
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        super.onStart(request);
        LoadingDialog loadingDialog=LoadingDialog.getInstance(activity);
        if (loadingDialog!=null) {
            loadingDialog.show();
            // Errors while setting the status text are ignored; the dialog stays shown.
            try {
                if (!TextUtils.isEmpty(status_msg_text) && loadingDialog.findViewById(R.id.status_msg)!=null) {
                    ((TextView) loadingDialog.findViewById(R.id.status_msg)).setText("" + status_msg_text);
                }
            }catch (Exception e){}
        }
    }

    @Override
    public void onFinish() {
         super.onFinish();
        if (LoadingDialog.getInstance(activity)!=null) {
            LoadingDialog.getInstance(activity).dismiss();
        }
    }

    @Override
    public String convertResponse(Response response) throws Throwable {
        String s = convert.convertResponse(response);
        // The body has already been read fully into the string, so closing here only releases the
        // connection.
        response.close();
        return s;
    }


}

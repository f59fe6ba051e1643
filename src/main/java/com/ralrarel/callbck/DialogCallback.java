/*
 * JSON callback that shows the activity's loading dialog when a request starts and dismisses it
 * when the request finishes, optionally showing custom status text.
 */
package com.ralrarel.callbck;

import android.text.TextUtils;
import android.widget.TextView;

import com.ralrarel.R;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.view.LoadingDialog;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class DialogCallback<T> extends JsonCallback<T> {
    BaseActivity activity;
    /**
     * Shown in the dialog's status_msg view; null or empty text keeps the dialog's existing text.
     */
    String status_msg_text;

    public DialogCallback(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }
    public DialogCallback(BaseActivity activity, String status_msg_text) {
        super(activity);
        this.activity = activity;
        this.status_msg_text = status_msg_text;

    }
    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        LoadingDialog loadingDialog=LoadingDialog.getInstance(activity);
        if (loadingDialog!=null) {
            loadingDialog.show();
            // Failures while setting the text are swallowed, so the request proceeds with the
            // dialog still shown.
            try {
                if (!TextUtils.isEmpty(status_msg_text) && loadingDialog.findViewById(R.id.status_msg)!=null) {
                    ((TextView) loadingDialog.findViewById(R.id.status_msg)).setText("" + status_msg_text);
                }
            }catch (Exception e){}
        }
    }

    @Override
    public void onSuccess(Response<T> response) {
        super.onSuccess(response);
    }

    @Override
    public void onFinish() {
        // getInstance may return null, in which case there is nothing to dismiss.
        if (LoadingDialog.getInstance(activity)!=null) {
            LoadingDialog.getInstance(activity).dismiss();
        }
    }


}

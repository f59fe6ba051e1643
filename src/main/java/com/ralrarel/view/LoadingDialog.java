package com.ralrarel.view;

import android.app.Dialog;
import android.content.Context;

import com.ralrarel.R;
import com.ralrarel.base.BaseActivity;

/** The loading dialog shown while a request runs; one per activity, kept in its loadingDialog field. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        // The dialog is not cancelable, so Back does not dismiss it while a request runs.
        setCancelable(false);
    }

    public static LoadingDialog getInstance(BaseActivity activity) {
        // A finishing activity gets no new dialog, only the one it already has, which may be null.
        if (activity == null || activity.isFinishing()) return activity == null ? null : activity.loadingDialog;
        if (activity.loadingDialog == null) {
            activity.loadingDialog = new LoadingDialog(activity);
        }
        return activity.loadingDialog;
    }
}

/*
 * Builds a non-cancelable modal dialog with a title, message and two buttons, binding its views
 * and click handlers inside the constructor so setters can update them at once. The LayoutStyle
 * chooses the layout file, while show() chooses the window width from the type field and applies
 * the gravity given at construction. Each button calls its optional listener and then dismisses
 * the dialog.
 */
package com.ralrarel.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.R;

public class IAlertDialog extends Dialog {
    //显示的TEXT内容
    private TextView positiveButton, negativeButton, titleView, messageView;
    private String negativeMsg, positiveMsg, message, title;
    private ImageView closeButton;
    private DialogInterface.OnClickListener positiveOnClickListener, negativeOnClickListener;
    /**
     * Selects the width branch in show(); 0 means four fifths of the screen.
     */
    private int type = 0;

    //弹窗的样式
    public enum LayoutStyle {
        DEFAULT,
        UPDATE_STRONG,
        DOWNLOAD_PANLE,
        SINGLEBUTTON
    }


    /**
     * 宽度占4/5
     * 方向由parameters设定
     *
     * @param context
     * @param gravity Gravity..
     */
    public IAlertDialog(Context context, int gravity) {
        // Uses the DEFAULT style; title, message and button labels start at their fallback
        // strings.
        this(context, LayoutStyle.DEFAULT, gravity);
    }

    /**
     * 宽度占4/5
     * 方向居中
     *
     * @param context
     * @param msg
     */
    public IAlertDialog(Context context, String msg, DialogInterface.OnClickListener confirmlistent) {
        // The message is set after the main constructor, so it replaces the empty text and is
        // shown parsed as HTML.
        this(context, LayoutStyle.DEFAULT, Gravity.CENTER);
        setMessage(msg);
        setPositiveOnClickListener(confirmlistent);
    }


    /**
     * @param context      context
     * @param type         样式
     * @param gravity      方向
     */
    public IAlertDialog(Context context, LayoutStyle type, int gravity) {
        // Both chosen layouts must contain all four tips ids, since the button references are used
        // without null checks. UPDATE_STRONG and DOWNLOAD_PANLE fall to dialog_default, and a null
        // type throws in the switch.
        super(context, R.style.loading_dialog);
        this.gravity = gravity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        switch (type) {
            case SINGLEBUTTON:
                setContentView(R.layout.dialog_white_bg_title);
                break;
            case DEFAULT:
            default:

                setContentView(R.layout.dialog_default);
                break;
        }
        messageView = findViewById(R.id.tv_tips_dialog_tips);
        titleView = findViewById(R.id.tv_tips_dialog_title);
        positiveButton = findViewById(R.id.tv_tips_dialog_confirm);
        negativeButton = findViewById(R.id.tv_tips_dialog_cancel);
        // The listener receives this dialog and the clicked view's id as its which argument;
        // dismiss() always follows.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveOnClickListener != null)
                    positiveOnClickListener.onClick(IAlertDialog.this, v.getId());
                dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeOnClickListener != null) {
                    negativeOnClickListener.onClick(IAlertDialog.this, v.getId());
                }
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Title, message and both labels are still null here, so this shows R.string.promot, empty
        // text, R.string.cancel and R.string.confirm; callers change them through the setters
        // afterwards.
        titleView.setText(title == null ? getContext().getString(R.string.promot) : title);
        messageView.setText(message == null ? "" : message);
        negativeButton.setText(negativeMsg == null ? getContext().getString(R.string.cancel) : negativeMsg);
        positiveButton.setText(positiveMsg == null ? getContext().getString(R.string.confirm) : positiveMsg);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private int gravity;

    /**
     * A null title hides the title view; a later non-null title sets text but leaves the view
     * hidden.
     */
    public IAlertDialog setTitle(String title) {
        this.title = title;
        if (this.titleView != null) {
            if (title != null) this.titleView.setText(title);
        }
        if (title == null && this.titleView != null) {
            this.titleView.setVisibility(View.GONE);
        }
        return this;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    public ImageView getCloseButton() {
        return closeButton;
    }

    /**
     * After super.show(), on a 1080-pixel-wide screen type 1 gives 972, type 2 gives 1080, type 3
     * gives 1040 and any other value gives 864.
     */
    @Override
    public void show() {
        super.show();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = IAlertDialog.this.getWindow().getAttributes();
        if (type == 1) {
            layoutParams.width = (dm.widthPixels) * 9 / 10;
        } else if (type == 2) {
            layoutParams.width = dm.widthPixels;
        } else if (type == 3) {
            layoutParams.width = dm.widthPixels - 40;
        } else {
            layoutParams.width = (dm.widthPixels) * 4 / 5;
        }
        IAlertDialog.this.getWindow().setGravity(gravity);

        IAlertDialog.this.getWindow().setAttributes(layoutParams);

    }

    public IAlertDialog setNegativeMsg(String msg) {
        this.negativeMsg = msg;
        if (negativeButton != null) {
            if (msg != null) {
                negativeButton.setText(msg);
            }
        }
        return this;
    }

    public IAlertDialog setPositiveMsg(String msg) {
        this.positiveMsg = msg;
        if (positiveButton != null) {
            if (msg != null) {
                positiveButton.setText(msg);
            }
        }
        return this;
    }

    /**
     * Keeps the raw string in the field but displays it parsed as HTML; null leaves the current
     * text.
     */
    public IAlertDialog setMessage(String msg) {
        this.message = msg;
        if (messageView != null) {
            if (msg != null) {
                messageView.setText(Html.fromHtml(msg));
            }
        }
        return this;
    }

    /**
     * Shows the string unparsed, so markup appears literally; null leaves the current text.
     */
    public IAlertDialog setMessageOutofHtml(String msg) {
        this.message = msg;
        if (messageView != null) {
            if (msg != null) {
                messageView.setText(msg);
            }
        }
        return this;
    }


    /**
     * Replaces the listener, including one set by the message constructor.
     */
    public IAlertDialog setPositiveOnClickListener(DialogInterface.OnClickListener listener) {
        this.positiveOnClickListener = listener;

        return this;
    }

    public IAlertDialog setNegativeOnClickListener(DialogInterface.OnClickListener listener) {
        this.negativeOnClickListener = listener;
        return this;
    }

}

/*
 * Builds a non-cancelable modal dialog from a chosen layout, with an optional title, message and
 * two buttons. The constructor only sets the layout and stores settings. Views are looked up later
 * by initView(), so the fluent setters write to fields and touch a view only once it is bound, and
 * initView() copies the stored values in with fallback strings. show() sizes the window width from
 * the screen width per LayoutWithStyle and applies the stored gravity.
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

public class AlertDialogUtils extends Dialog {
    //显示的TEXT内容
    private TextView positiveButton, negativeButton, titleView, messageView;
    private String negativeMsg, positiveMsg, titleText;
    private CharSequence message;
    private ImageView closeButton;
    private OnClickListener positiveOnClickListener, negativeOnClickListener;
    /**
     * Public so callers can change the width rule before show(); it must not be null there, since
     * switching on a null enum throws NullPointerException.
     */
    public LayoutWithStyle theme;
    private int gravity;


    /**
     * Width rules read by show(); DEFALUT leaves the window width as the layout gives it.
     */
    public enum LayoutWithStyle {
        FULL,
        FULL_CUT_60,
        FULL_9_PART_10,
        FULL_4_PART_5,
        DEFALUT,
    }



    /**
     * @param context        context
     * @param layoutResID    继承Dialog的布局
     */
    public AlertDialogUtils(Context context, int layoutResID) {
        // Defaults to an empty title, not null, so initView() shows an empty title instead of the
        // R.string.promot fallback.
        this(context, layoutResID, LayoutWithStyle.FULL_4_PART_5, Gravity.CENTER, "", null);
    }

    /**
     * @param context        context
     * @param layoutResID    继承Dialog的布局
     * @param title          标题
     * @param confirmlistent 确认事件监听
     */
    public AlertDialogUtils(Context context, int layoutResID, String title, DialogInterface.OnClickListener confirmlistent) {
        this(context, layoutResID, LayoutWithStyle.FULL_4_PART_5, Gravity.CENTER, title, confirmlistent);
    }

    /**
     * Layout id 0 picks dialog_default and 1 picks dialog_white_bg_title; any other value is used
     * as a layout resource itself. The confirm listener becomes the positive-button listener.
     */
    public AlertDialogUtils(Context context, int layoutResID, LayoutWithStyle dialogWidthStyle, int gravity, String title,
                            DialogInterface.OnClickListener confirmlistent) {
        super(context, R.style.loading_dialog);
        this.titleText = title;
        this.positiveOnClickListener = confirmlistent;
        this.theme = dialogWidthStyle;
        this.gravity = gravity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (layoutResID == 0){//如果是0走默认
            setContentView(R.layout.dialog_default);
        }else if (layoutResID == 1){//如果是1走默认，但是白色背景色
            setContentView(R.layout.dialog_white_bg_title);
        }else{
            setContentView(layoutResID);
        }

        // Back presses and outside touches are both ignored, so the dialog closes only through its
        // buttons or a dismiss() call from code.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }



    /**
     * Must run after construction, which sets the content view. A layout lacking one of the four
     * ids leaves that reference null, and every later step skips it. Stored text is applied with
     * fallbacks: a null title shows R.string.promot, a null message shows empty text, and null
     * labels show R.string.cancel and R.string.confirm. An earlier setTitle(null) hides nothing,
     * because the view was unbound then.
     */
    public void initView() {
        positiveButton = findViewById(R.id.tv_tips_dialog_confirm) != null ? findViewById(R.id.tv_tips_dialog_confirm) : null;
        negativeButton = findViewById(R.id.tv_tips_dialog_cancel) != null ? findViewById(R.id.tv_tips_dialog_cancel) : null;
        titleView = findViewById(R.id.tv_tips_dialog_title) != null ? findViewById(R.id.tv_tips_dialog_title) : null;
        messageView = findViewById(R.id.tv_tips_dialog_tips) != null ? findViewById(R.id.tv_tips_dialog_tips) : null;

        if (positiveButton != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets this dialog and the clicked view's id as its which
                    // argument; dismiss() runs afterwards whether or not a listener is set.
                    if (positiveOnClickListener != null) positiveOnClickListener.onClick(AlertDialogUtils.this, v.getId());
                    dismiss();
                }
            });
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeOnClickListener != null) {
                        negativeOnClickListener.onClick(AlertDialogUtils.this, v.getId());
                    }
                    dismiss();
                }
            });
        }
        if (titleView != null)
            titleView.setText(titleText == null ? getContext().getString(R.string.promot) : titleText);
        if (messageView != null)
            messageView.setText(message == null ? "" : message);
        if (negativeButton != null)
            negativeButton.setText(negativeMsg == null ? getContext().getString(R.string.cancel) : negativeMsg);
        if (positiveButton != null)
            positiveButton.setText(positiveMsg == null ? getContext().getString(R.string.confirm) : positiveMsg);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A null title hides a bound title view; a later non-null title sets text but does not make a
     * hidden view visible again.
     */
    public AlertDialogUtils setTitle(String title) {
        this.titleText = title;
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
     * Sizing is applied after super.show(). On a 1080-pixel-wide screen FULL gives 1080,
     * FULL_CUT_60 gives 1020, FULL_9_PART_10 gives 972 and FULL_4_PART_5 gives 864; integer
     * division drops any remainder.
     */
    @Override
    public void show() {
        super.show();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = AlertDialogUtils.this.getWindow().getAttributes();
        switch (theme) {
            case FULL:
                layoutParams.width = dm.widthPixels;
                break;
            case FULL_CUT_60:
                layoutParams.width = dm.widthPixels - 60;
                break;
            case FULL_9_PART_10:
                layoutParams.width = (dm.widthPixels) * 9 / 10;
                break;
            case FULL_4_PART_5:
                layoutParams.width = (dm.widthPixels) * 4 / 5;
                break;
            default:
                break;
        }
        AlertDialogUtils.this.getWindow().setGravity(gravity);

        AlertDialogUtils.this.getWindow().setAttributes(layoutParams);

    }

    public AlertDialogUtils setNegativeMsg(String msg) {
        this.negativeMsg = msg;
        if (negativeButton != null) {
            if (msg != null) {
                negativeButton.setText(msg);
            }
        }
        return this;
    }

    public AlertDialogUtils setPositiveMsg(String msg) {
        this.positiveMsg = msg;
        if (positiveButton != null) {
            if (msg != null) {
                positiveButton.setText(msg);
            }
        }
        return this;
    }

    public AlertDialogUtils setMessage(String msg) {
        // The HTML is parsed here and the styled result is stored, so initView() later shows it
        // formatted. Null stores null but leaves an already bound view's text unchanged.
        this.message = msg == null ? null : Html.fromHtml(msg);
        if (messageView != null) {
            if (msg != null) {
                messageView.setText(message);
            }
        }
        return this;
    }

    /**
     * Stores and shows the string as plain text, so any markup appears literally.
     */
    public AlertDialogUtils setMessageOutofHtml(String msg) {
        this.message = msg;
        if (messageView != null) {
            if (msg != null) {
                messageView.setText(msg);
            }
        }
        return this;
    }


    /**
     * Replaces the listener passed to the constructor; OnClickListener here resolves to
     * DialogInterface.OnClickListener, inherited through Dialog.
     */
    public AlertDialogUtils setPositiveOnClickListener(OnClickListener listener) {
        this.positiveOnClickListener = listener;

        return this;
    }

    public AlertDialogUtils setNegativeOnClickListener(OnClickListener listener) {
        this.negativeOnClickListener = listener;
        return this;
    }

}

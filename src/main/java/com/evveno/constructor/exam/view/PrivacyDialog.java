/*
 * Shows a consent dialog that appears only until the user agrees. Its message links to two
 * documents, and its two buttons report the user's choice to a listener supplied by the caller.
 * showPrivacy reads a "first" flag from the LuckyPrivacy preferences and builds the dialog only
 * while that flag is true. onCreate inflates the layout, finds the views, styles the message and
 * wires the buttons, in that order, because each step needs the views found before it.
 */
package com.evveno.constructor.exam.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.activity.PrivacyActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class PrivacyDialog extends Dialog {
    private TextView messageTv;
    private TextView negtiveBn;
    private QMUIAlphaImageButton positiveBn;
    /**
     * Both buttons call this without a null check, so a non-null listener must be passed in.
     */
    public OnClickBottomListener onClickBottomListener;

    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }

    private void onPositiveButtonClick() {
        // Clearing the flag before notifying stops later showPrivacy calls from showing the dialog
        // again; apply writes it in the background.
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).edit().putBoolean("first", false).apply();
        this.onClickBottomListener.onPositiveClick();
        dismiss();
    }

    private void onNegativeButtonClick() {
        // Declining saves nothing, so the next showPrivacy call shows the dialog again.
        this.onClickBottomListener.onNegtiveClick();
        dismiss();
    }

    private void initEvent() {
        positiveBn.setOnClickListener(view -> onPositiveButtonClick());
        negtiveBn.setOnClickListener(view -> onNegativeButtonClick());
    }

    private void initView() {
        negtiveBn = (TextView) findViewById(R.id.negtive);
        positiveBn = (QMUIAlphaImageButton) findViewById(R.id.positive);
        messageTv = (TextView) findViewById(R.id.message);
    }

    private void refreshView() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("请您先阅读并了解《隐私政策》和《用户协议》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意并继续”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");


        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), 0);
            }
        };

        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), 1);
            }
        };
        // In the message, range 9 to 13 covers the four characters of the privacy-policy title
        // inside its brackets, and 16 to 20 covers the user-agreement title, so changing the text
        // means recomputing both ranges.
        builder.setSpan(clickableSpan2, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan3, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(builder);

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#6295FF"));
        ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(Color.parseColor("#6295FF"));
        builder.setSpan(colorSpan2, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan3, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        // The builder is set again after the colour spans are added, so the shown text carries
        // both the links and the colour; LinkMovementMethod is what lets the clickable spans
        // receive taps.
        messageTv.setText(builder);
    }

    public static boolean showPrivacy(Context context, OnClickBottomListener onClickBottomListener) {
        boolean first = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).getBoolean("first", true);
        if (first) {
            new PrivacyDialog(context, onClickBottomListener).show();
        }
        return first;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_privacy);
        // With touch-outside and back cancelling both off, only the two buttons can close the
        // dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        refreshView();
        initEvent();
    }

    @Override
    public void show() {
        super.show();
        // On the first show, super.show runs onCreate, so the views are already found when
        // refreshView runs here.
        refreshView();
    }

    public interface OnClickBottomListener {
        void onNegtiveClick();

        void onPositiveClick();
    }
}

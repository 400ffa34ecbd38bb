package com.meltezo.adsdkgroup.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltezo.adsdkgroup.utils.Callback;

/**
 * The task wall's red-envelope dialog. TYPE_NORMAL: title, content and/or tip, one confirm button.
 * TYPE_RETAIN (shown on leaving): "去意已决" (leave) and "我要红包" (stay). Every button and the close
 * mark dismiss it; the listeners may be set after show(), as they are read on click.
 */
public class RedEnvelopeDialog extends Dialog {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_RETAIN = 1;

    private final TextView titleText;
    private final TextView contentText;
    private final TextView tipText;
    private final Button confirmButton;
    private final Button leaveButton;
    private final Button stayButton;
    private Callback onLeave;
    private Callback onStay;
    private Callback onClose;
    private Callback onConfirm;

    public RedEnvelopeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = ConfirmDialog.column(context);
        ConfirmDialog.closeMark(root).setOnClickListener(click(3));
        titleText = ConfirmDialog.text(root, null, 18);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        contentText = ConfirmDialog.text(root, null, 16);
        tipText = ConfirmDialog.text(root, null, 14);
        confirmButton = ConfirmDialog.button(root, null);
        confirmButton.setOnClickListener(click(0));
        leaveButton = ConfirmDialog.button(root, "去意已决");
        leaveButton.setOnClickListener(click(1));
        stayButton = ConfirmDialog.button(root, "我要红包");
        stayButton.setOnClickListener(click(2));
        contentText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        setType(TYPE_NORMAL);
        setContentView(root);
    }

    /** which: 0 confirm, 1 leave, 2 stay, 3 close. */
    private View.OnClickListener click(final int which) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Callback callback = which == 0 ? onConfirm : which == 1 ? onLeave : which == 2 ? onStay : onClose;
                if (callback != null) callback.onCall();
            }
        };
    }

    public RedEnvelopeDialog setType(int type) {
        confirmButton.setVisibility(type == TYPE_NORMAL ? View.VISIBLE : View.GONE);
        leaveButton.setVisibility(type == TYPE_RETAIN ? View.VISIBLE : View.GONE);
        stayButton.setVisibility(type == TYPE_RETAIN ? View.VISIBLE : View.GONE);
        return this;
    }

    public RedEnvelopeDialog setTitle(SpannableString title) {
        titleText.setText(title);
        return this;
    }

    public RedEnvelopeDialog setContent(SpannableString content) {
        contentText.setText(content);
        contentText.setVisibility(content == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /** A null tip hides the tip line. */
    public RedEnvelopeDialog setTip(SpannableString tip) {
        tipText.setText(tip);
        tipText.setVisibility(tip == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public RedEnvelopeDialog setButtonText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public RedEnvelopeDialog setOnConfirmListener(Callback callback) {
        onConfirm = callback;
        return this;
    }

    public RedEnvelopeDialog setOnLeaveListener(Callback callback) {
        onLeave = callback;
        return this;
    }

    public RedEnvelopeDialog setOnStayListener(Callback callback) {
        onStay = callback;
        return this;
    }

    public RedEnvelopeDialog setOnCloseListener(Callback callback) {
        onClose = callback;
        return this;
    }
}

package com.common.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.danceman.e1124.t3vmstudio.R;

/**
 * A title, a message and cancel / confirm buttons in the given layout, which must hold the ids
 * message_title, message_text, message_cancel and message_confirm. The buttons only call the
 * listener; the caller dismisses.
 */
public class MessageDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView cancelView;
    private final TextView confirmView;
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void onConfirm(MessageDialog dialog);

        void onCancel(MessageDialog dialog);
    }

    public MessageDialog(Context context, int layoutRes) {
        super(context, R.style.CustomDialog);
        setContentView(layoutRes);
        titleView = findViewById(R.id.message_title);
        messageView = findViewById(R.id.message_text);
        cancelView = findViewById(R.id.message_cancel);
        confirmView = findViewById(R.id.message_confirm);
        cancelView.setOnClickListener(v -> {
            if (listener != null) listener.onCancel(this);
        });
        confirmView.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm(this);
        });
    }

    /** A null title hides the title view. */
    public MessageDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public MessageDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public MessageDialog setCancelText(String text) {
        cancelView.setText(text);
        return this;
    }

    public MessageDialog setConfirmText(String text) {
        confirmView.setText(text);
        return this;
    }

    public MessageDialog setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }
}

package com.common.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.danceman.e1124.t3vmstudio.R;

/**
 * A progress spinner with optional text, and a cancel button shown once a cancel listener is set.
 * A touch outside does not close it; back goes to the back listener when one is set.
 */
public class LoadingDialog extends Dialog {
    private final TextView cancelView;
    private OnBackPressedListener backListener;

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    public LoadingDialog(Context context, int style) {
        this(context, style, null);
    }

    public LoadingDialog(Context context, int style, String text) {
        super(context, style);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        TextView textView = findViewById(R.id.loading_text);
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
        cancelView = findViewById(R.id.loading_cancel);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        backListener = listener;
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(v -> listener.onCancelClick());
    }

    @Override
    public void onBackPressed() {
        if (backListener != null) {
            backListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}

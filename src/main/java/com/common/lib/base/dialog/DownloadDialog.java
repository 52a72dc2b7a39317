package com.common.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;

import com.danceman.e1124.t3vmstudio.R;

/**
 * Asks to get the full app; its download button calls the listener (the caller dismisses).
 */
public class DownloadDialog extends Dialog {
    private OnDownloadListener listener;

    public interface OnDownloadListener {
        void onDownload();
    }

    public DownloadDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_download);
        findViewById(R.id.download_button).setOnClickListener(v -> {
            if (listener != null) listener.onDownload();
        });
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }
}

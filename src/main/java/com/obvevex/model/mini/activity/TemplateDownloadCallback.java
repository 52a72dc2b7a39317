/*
 * Handles the download result for one template archive. On success the zip is unzipped with the
 * run's key through AppUtils.unzipAndOpen, and on error a failure message 48 with arg1 1 goes to
 * the handler. The fields are package-private so UnzipRetryTask can rebuild the same paths.
 */
package com.obvevex.model.mini.activity;

import android.os.Handler;
import android.os.Message;

import core.download.DownloadError;
import core.download.OnDownloadListener;
import core.framework.app.common.thread.ThreadUtils;

import com.obvevex.model.mini.util.AppUtils;

import java.io.File;

class TemplateDownloadCallback implements OnDownloadListener {
    final FilesActivity activity;
    final String cacheDir;
    final String fileName;
    final String cacheName;
    final Handler handler;
    final String key;

    TemplateDownloadCallback(FilesActivity activity, String cacheDir, String fileName,
                             String cacheName, Handler handler, String key) {
        this.activity = activity;
        this.cacheDir = cacheDir;
        this.fileName = fileName;
        this.cacheName = cacheName;
        this.handler = handler;
        this.key = key;
    }

    @Override
    public void onDownloadComplete() {
        // If the zip is not yet at the expected path, the unzip is tried once more after 200 ms.
        if (new File(cacheDir + fileName + ".zip").exists()) {
            AppUtils.unzipAndOpen(cacheDir + fileName + ".zip",
                    cacheDir + fileName, cacheName, handler, key);
        } else {
            ThreadUtils.postDelayed(new UnzipRetryTask(this), 200);
        }
    }

    @Override
    public void onError(DownloadError error) {
        Message msg = new Message();
        msg.what = 48;
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }
}

/*
 * Makes the single delayed unzip attempt, building the same zip and target paths from the
 * callback's fields; this time it does not check whether the file exists.
 */
package com.obvevex.model.mini.activity;

import com.obvevex.model.mini.util.AppUtils;

class UnzipRetryTask implements Runnable {
    final TemplateDownloadCallback callback;

    UnzipRetryTask(TemplateDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String zipPath = callback.cacheDir + callback.fileName + ".zip";
        String targetPath = callback.cacheDir + callback.fileName;
        AppUtils.unzipAndOpen(zipPath, targetPath, callback.cacheName,
                callback.handler, callback.key);
    }
}

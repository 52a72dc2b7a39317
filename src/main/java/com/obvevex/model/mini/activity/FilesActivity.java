/*
 * Lets the user fill each template slot with one picture from a folder-filtered media grid while
 * the template archive downloads in the background, then turns every pick into a slot-sized bitmap
 * and opens MergeActivity. onCreate runs initViews, then initAdapters, then startTemplateDownload.
 * Slots and picks live in the static AppConfig collections: videos holds the slots, sources maps
 * slot index to pick, and mediaGroups groups media by folder. The download result returns to
 * messageHandler as message 48. Both that handler and the next button can start prepareVideos. A
 * run only opens the merge screen if its key still equals downloadKey, so runs replaced by a
 * cancel or a new tap end quietly.
 */
package com.obvevex.model.mini.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.base.dialog.LoadingDialog;
import core.download.Downloader;
import core.download.OnProgressListener;
import core.download.Progress;
import core.framework.app.common.dialog.TipDialog;
import core.framework.app.common.thread.ThreadUtils;

import com.danceman.e1124.t3vmstudio.R;
import com.obvevex.model.mini.adapter.GridSpacingItemDecoration;
import com.obvevex.model.mini.adapter.MediaGridAdapter;
import com.obvevex.model.mini.adapter.VideoListAdapter;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.base.MyApplication;
import com.obvevex.model.mini.bean.MediaBean;
import com.obvevex.model.mini.bean.SourceBean;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.bean.VideoBean;
import com.obvevex.model.mini.util.ApiClient;
import com.obvevex.model.mini.util.AppUtils;
import com.obvevex.model.mini.util.BitmapEffects;
import com.obvevex.model.mini.util.FileUtils;
import com.obvevex.model.mini.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

public class FilesActivity extends Activity implements MediaGridAdapter.OnMediaClickListener,
        VideoListAdapter.OnVideoClickListener, OnSpinnerItemSelectedListener {
    /**
     * Slot that the next grid pick fills. onItemClick moves it forward to the next free slot, and
     * onVideoSelect moves it back when an earlier slot is cleared.
     */
    public int selectedIndex = 0;
    private NiceSpinner spinner;
    private RecyclerView gridView;
    private TextView nextButton;
    private RecyclerView selectedRecycler;
    private TextView videoCountText;
    private LoadingDialog loadingDialog;
    private MediaGridAdapter gridAdapter;
    private VideoListAdapter selectedAdapter;
    private TemplateBean templateBean;
    /**
     * Folder shown in the grid. It starts as the files_all string, the same value as
     * allFolderName, which always heads the spinner list.
     */
    private String currentFolder;
    private String allFolderName;
    /**
     * Copy of AppConfig.videos.size() taken in initAdapters; grid picks are refused once sources
     * reaches this count.
     */
    private int totalVideoCount = 0;
    /**
     * Blocks further grid taps while a pick is being checked and stored; it is set back to true on
     * both ways out of onItemClick.
     */
    private boolean canSelect = true;
    /**
     * Set only by a matching success result in the handler; a cancel keeps it, so a finished
     * archive is reused.
     */
    private boolean downloadComplete = false;
    /**
     * True between a next tap and the end of that run; it decides whether a download result
     * continues straight into preparation or is only recorded.
     */
    private boolean waitingForDownload = false;
    private boolean downloadFailed = false;
    /**
     * Id of the running Downloader task, or -1. onPause and onResume act only on positive ids, and
     * a reused zip leaves it unchanged.
     */
    private int downloadTaskId = -1;
    /**
     * Each run gets (int)(Math.random() * 10000), a value from 0 to 9999, so the sentinel "-123"
     * set on cancel never matches a real run.
     */
    private String downloadKey = "-123";
    /**
     * Filled on the IO thread in initAdapters. Spinner positions index into it in the same order.
     */
    private List<String> folderNames = new ArrayList<>();
    /**
     * The same list object is handed to the grid adapter. Folder changes clear it and refill it
     * rather than replacing it.
     */
    private List<MediaBean> currentMedia = new ArrayList<>();

    /**
     * Created during activity construction with the no-argument constructor, so it runs on the
     * main thread. Code 0 dismisses the loading dialog and shows a toast, code 1 rebinds the grid,
     * and code 48 carries the download result.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // Toast 消息
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Code 0 needs a non-null obj, because toString is called on it. Every sender
                    // here passes a resource string.
                    Toast.makeText(FilesActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case 1: // 刷新媒体列表
                    if (gridAdapter != null) {
                        gridAdapter.setMediaList(currentMedia);
                    }
                    break;

                case 48: // template download result: arg1 0 = done, 1 = failed
                    if (msg.arg1 == 0) {
                        // The success result carries the key that was given to downloadTemplate. A
                        // result from a run that a retry, a next tap or a cancel has since
                        // replaced does not match, and is dropped.
                        String epKey = (String) msg.obj;
                        if (downloadKey.equals(epKey)) {
                            downloadComplete = true;
                            // Without a waiting user, success is only recorded, and the next tap
                            // goes straight to prepareVideos.
                            if (waitingForDownload) {
                                prepareVideos(downloadKey);
                            }
                        }
                    } else if (msg.arg1 == 1) {
                        downloadFailed = true;
                        if (waitingForDownload) {
                            showNetworkDialog();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Retry prompt after a failed download. The left button only stops waiting, and the right one
     * retries only when a network is available. Until a retry starts, the failure stays recorded,
     * so a later next starts the download again.
     */
    private void showNetworkDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        TipDialog dialog = new TipDialog(FilesActivity.this);
        dialog.setOnButtonClickListener(new TipDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                waitingForDownload = false;
            }

            @Override
            public void onRightClick() {
                if (AppUtils.isNetworkAvailable(FilesActivity.this)) {
                    downloadFailed = false;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.show();
                        }
                    });
                    // Starts under a new key, so any late result from the failed run is ignored.
                    startTemplateDownload();
                } else {
                    waitingForDownload = false;
                    postMessage(messageHandler, 0, getResources().getString(R.string.network_error));
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Runs on a worker thread and walks the slots by index. For each one it reads the pick, makes
     * sure a cached copy exists, builds a bitmap for the slot type and saves it. A missing pick or
     * a null bitmap stops the run; bitmaps already saved for earlier slots stay on disk.
     */
    private void prepareVideos(final String key) {
        ThreadUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AppConfig.videos.size(); i++) {
                    VideoBean videoBean = AppConfig.videos.get(i);
                    String outputPath = videoBean.getLottiePath();
                    // Sources is keyed by slot index, so get(i) is null for a slot that has no
                    // pick.
                    SourceBean sourceItem = AppConfig.sources.get(i);

                    if (sourceItem == null) {
                        loadingDialog.dismiss();
                        return;
                    }

                    // The copy is made only on first use, with the slot index passed along. The
                    // copy path is read only after this step.
                    if (sourceItem.getCopyPath() == null) {
                        AppUtils.copyToCache(
                                sourceItem.getUri(),
                                sourceItem.getPath(),
                                FilesActivity.this, i);
                    }

                    String copyPath = sourceItem.getCopyPath();

                    Bitmap resultBitmap = null;
                    // Slot types are tested in the order face, hair, on-face; the first match
                    // wins, and anything else takes the plain branch.
                    if (videoBean.isFace()) {
                        resultBitmap = AppUtils.detectFace(getBaseContext(),
                                copyPath, null, videoBean);
                    } else if (videoBean.isHair()) {
                        resultBitmap = AppUtils.detectHair(null, copyPath, videoBean);
                    } else if (videoBean.isOnFace()) {
                        Bitmap original = BitmapFactory.decodeFile(copyPath);
                        Bitmap rotated = ImageUtils.rotate(original, ImageUtils.readOrientation(copyPath), true);
                        Bitmap scaled = ImageUtils.scaleTo(rotated, videoBean.getLottieWidth(), videoBean.getLottieHeight());
                        resultBitmap = BitmapEffects.apply(scaled);
                    } else {
                        int orientation = ImageUtils.readOrientation(copyPath);
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel instead of 4. A 4000×3000 photo then
                        // decodes to 24,000,000 bytes rather than 48,000,000.
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                        opt.inPurgeable = true;
                        opt.inInputShareable = true;
                        Bitmap raw = BitmapFactory.decodeFile(copyPath, opt);
                        Bitmap rotated = ImageUtils.rotate(raw, orientation, true);
                        // extractThumbnail scales the picture and crops it to the exact width and
                        // height of the slot.
                        resultBitmap = ThumbnailUtils.extractThumbnail(rotated,
                                videoBean.getLottieWidth(), videoBean.getLottieHeight());
                    }

                    // A null here means the face or hair step gave no result. The user sees the
                    // no-face toast, and the merge screen is not opened.
                    if (resultBitmap == null) {
                        loadingDialog.dismiss();
                        postMessage(messageHandler, 0,
                                getResources().getString(R.string.noFace_title));
                        return;
                    }

                    FileUtils.saveBitmap(resultBitmap, AppConfig.lastKey, outputPath);
                    // Recycled right after saving, so only one result bitmap holds pixel memory at
                    // a time.
                    resultBitmap.recycle();
                }

                // A cancel, which sets "-123", or a later tap, which sets a new key, makes this
                // check fail, and the stale run then ends without opening the merge screen.
                if (downloadKey.equals(key)) {
                    openMergeOnUiThread();
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initAdapters() {
        totalVideoCount = AppConfig.videos.size();
        videoCountText.setText( " " + totalVideoCount + " ");

        // The strip of template slots. Tapping one calls onVideoSelect.
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new VideoListAdapter(this, AppConfig.videos);
        selectedRecycler.setAdapter(selectedAdapter);
        selectedAdapter.setOnVideoClickListener(this);

        ThreadUtils.runOnIoThread(new Runnable() {
            @Override
            public void run() {
                // Groups are rebuilt from scratch on the IO thread. Only the spinner and grid
                // setup is posted back to the UI thread.
                AppConfig.mediaGroups.clear();
                folderNames.clear();
                AppUtils.loadFolders(MyApplication.appContext, AppConfig.mediaGroups);
                folderNames.add(allFolderName);

                for (Map.Entry<String, List<MediaBean>> entry : AppConfig.mediaGroups.entrySet()) {
                    // The all-media group is already first in the list, so it is skipped here to
                    // avoid a duplicate.
                    if (!entry.getKey().equals(allFolderName)) {
                        folderNames.add(entry.getKey());
                    }
                }

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spinner.attachDataSource(folderNames);
                        spinner.setTextColor(getResources().getColor(R.color.white));

                        List<MediaBean> selectedMedia = AppConfig.mediaGroups.get(currentFolder);
                        currentMedia.clear();
                        if (selectedMedia != null) {
                            currentMedia.addAll(selectedMedia);
                        }

                        if (currentMedia != null) {
                            int columns = 3;
                            // On a 1080-pixel-wide screen this gives (1080 − 48) / 3 = 344. The 48
                            // equals four gaps of the 12 passed to the decoration below.
                            int columnWidth = (getWindowManager().getDefaultDisplay().getWidth() - 48) / columns;
                            gridAdapter = new MediaGridAdapter(FilesActivity.this,
                                    currentMedia, columnWidth);
                            gridAdapter.setItemClickListener(FilesActivity.this);
                            gridView.setLayoutManager(new GridLayoutManager(FilesActivity.this, columns));
                            // With no item animator, selection changes redraw without change
                            // animations.
                            gridView.setItemAnimator(null);
                            gridView.addItemDecoration(new GridSpacingItemDecoration(columns, 12, true));
                            gridView.setAdapter(gridAdapter);
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        ImageButton backButton = findViewById(R.id.files_back);
        spinner = findViewById(R.id.files_spinner);
        gridView = findViewById(R.id.files_grid);
        selectedRecycler = findViewById(R.id.files_recyclerview);
        videoCountText = findViewById(R.id.files_video_num);
        nextButton = findViewById(R.id.files_next);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once any slot has a pick, leaving needs confirmation. The left button finishes
                // and the right button keeps the screen open, the same as onKeyDown.
                if (AppConfig.sources.size() > 0) {
                    TipDialog dialog = new TipDialog(FilesActivity.this, 1);
                    dialog.setOnButtonClickListener(new TipDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftClick() {
                            finish();
                        }

                        @Override
                        public void onRightClick() {
                        }
                    });
                    dialog.show();
                } else {
                    finish();
                }
            }
        });

        spinner.setOnSpinnerItemSelectedListener(this);

        // Returns true for every event, so the touch listener alone handles the button: it shrinks
        // to 0.8 on press and runs the next logic on release.
        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nextButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;

                    case MotionEvent.ACTION_UP:
                        nextButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        // Every slot is filled when the pick count reaches the slot count, for
                        // example 3 picks for 3 slots.
                        if (AppConfig.sources.size() >= AppConfig.videos.size()) {
                            if (AppUtils.isNetworkAvailable(FilesActivity.this)) {
                                loadingDialog.show();
                                waitingForDownload = true;
                                // If the download is done, preparation starts under a fresh key.
                                // If it failed or was cancelled earlier, it is started again. If
                                // it is still running, this only waits, and the download result
                                // continues from the handler.
                                if (downloadComplete) {
                                    // A fresh key also makes any earlier preparation run still
                                    // working fail its final key check.
                                    downloadKey = String.valueOf((int) (Math.random() * 10000));
                                    prepareVideos(downloadKey);
                                } else if (downloadFailed) {
                                    downloadFailed = false;
                                    startTemplateDownload();
                                }
                            } else {
                                postMessage(messageHandler, 0,
                                        getResources().getString(R.string.network_error));
                            }
                        } else {
                            postMessage(messageHandler, 0,
                                    getResources().getString(R.string.files_choose_fail));
                        }
                        break;
                }
                return true;
            }
        });

        loadingDialog = new LoadingDialog(this, R.style.CustomDialog,
                getResources().getString(R.string.load_process));
        // Cancel drops the current run. The sentinel key makes pending results ignored, and a task
        // id of -1 keeps pause and resume away from the download. downloadComplete is left as is,
        // so a finished download is reused on the next tap; an unfinished one counts as failed, so
        // the next tap starts it again.
        loadingDialog.setOnCancelClickListener(new LoadingDialog.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                loadingDialog.dismiss();
                downloadTaskId = -1;
                waitingForDownload = false;
                downloadKey = "-123";
                downloadFailed = !downloadComplete;
                Downloader.cancelAll();
                ApiClient.cancelCurrentCall();
            }
        });

        // May be null. startTemplateDownload then reports the template failure instead of
        // downloading.
        templateBean = (TemplateBean) getIntent().getSerializableExtra("templateBean");
        currentFolder = getResources().getString(R.string.files_all);
        allFolderName = getResources().getString(R.string.files_all);

        // The cache folder under the external cache directory is deleted each time the screen is
        // created.
        FileUtils.deleteDir(new File(getExternalCacheDir().getAbsolutePath() + "/cache"));
    }

    private void openMergeActivity() {
        loadingDialog.dismiss();

        Intent intent = new Intent(this, MergeActivity.class);
        startActivity(intent);
    }

    private void startTemplateDownload() {
        // A new key on every call, so results of any earlier download are ignored by the handler
        // and by prepareVideos.
        downloadKey = String.valueOf((int) (Math.random() * 10000));

        if (templateBean != null) {
            String cacheName = AppUtils.buildCacheName(templateBean.getId(), templateBean.getShortCode());
            String epUrl = templateBean.getEpUrl();

            if (epUrl != null) {
                downloadTemplate(this, epUrl, cacheName, messageHandler, downloadKey);
            } else {
                // Neither here nor below is message 48 sent, so downloadComplete and
                // downloadFailed keep their values.
                postMessage(messageHandler, 0,
                        getResources().getString(R.string.files_template_fail));
            }
        } else {
            postMessage(messageHandler, 0,
                    getResources().getString(R.string.files_template_fail));
        }
    }

    /**
     * With a null text only the code is sent, as onItemSelected does for code 1. Code 0 always
     * needs a text.
     */
    private void postMessage(Handler handler, int what, String message) {
        if (message != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = message;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(what);
        }
    }

    public void downloadTemplate(
            Context context,
            String epUrl,
            String cacheName,
            Handler handler,
            String key) {

        // For a URL ending in …/files/tpl01.zip this gives tpl01. If ".zip" is absent, indexOf
        // returns -1 and substring throws.
        String folderName = epUrl.substring(epUrl.lastIndexOf("/") + 1, epUrl.indexOf(".zip"));
        String cacheDir = FileUtils.getDirectory(context, 5);
        // The name is appended directly, so the directory string must end with a separator for the
        // files to land inside it.
        String targetPath = cacheDir + folderName;
        String zipPath = targetPath + ".zip";

        // An archive already on disk is unpacked without downloading again, and no task id is
        // stored.
        if (new File(zipPath).exists()) {
            AppUtils.unzipAndOpen(zipPath, targetPath, cacheName, handler, key);
        } else if (AppUtils.isNetworkAvailable(context)) {
            // The task id is kept for pause, resume and cancel; the progress listener does
            // nothing.
            downloadTaskId = Downloader.download(epUrl, cacheDir, folderName + ".zip")
                    .build().setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                        }
                    })
                    .start(new TemplateDownloadCallback(
                            this, cacheDir, folderName, cacheName, handler, key));
        } else {
            // With no network it sends the same failure result as
            // TemplateDownloadCallback.onError.
            Message msg = new Message();
            msg.what = 48;
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Called from the worker thread in prepareVideos; starting an activity and dismissing the
     * dialog happen on the UI thread.
     */
    public void openMergeOnUiThread() {
        ThreadUtils.runOnUiThread(() -> openMergeActivity());
    }

    @Override
    public void onItemClick(MediaGridAdapter.MediaViewHolder holder, int position) {
        if (!canSelect) return;

        if (AppConfig.sources.size() < totalVideoCount) {
            canSelect = false;

            MediaBean selectedMedia = currentMedia.get(position);
            String path = selectedMedia.getPath();
            boolean isMatched = true;

            // Face and hair slots need a face found in a copied file. On-face and plain slots
            // accept any picture.
            if (AppConfig.videos.get(selectedIndex).isFace()) {
                File copyFile = AppUtils.copyToFile(selectedMedia.getContentUri(),
                        selectedMedia.getPath(), getApplicationContext());
                isMatched = AppUtils.hasFace(getBaseContext(), copyFile.getPath());
            } else if (AppConfig.videos.get(selectedIndex).isOnFace()) {
                // on-face items are accepted without a face check
            } else if (AppConfig.videos.get(selectedIndex).isHair()) {
                File copyFile = AppUtils.copyToFile(selectedMedia.getContentUri(),
                        selectedMedia.getPath(), getApplicationContext());
                isMatched = AppUtils.hasFace(getBaseContext(), copyFile.getPath());
            }

            if (!isMatched) {
                postMessage(messageHandler, 0,
                        getResources().getString(R.string.noFace_title));
                canSelect = true;
                return;
            }

            holder.signView.setVisibility(View.VISIBLE);
            int index = selectedIndex;
            // The pick goes into the free slot that selectedIndex points to.
            AppConfig.sources.put(index, new SourceBean(selectedMedia.getName(), path, null,
                    selectedMedia.getContentUri(), selectedMedia.getType()));

            gridAdapter.showSelection(path, holder);
            selectedAdapter.setThumbnail(index, selectedMedia.getContentUri());

            // Searches forward to the next free slot. With slots 0, 1 and 2 and only slot 1
            // filled, a pick into 0 moves the index to 1, which is filled, and then to 2, which is
            // free. When every slot is filled it ends at the slot count.
            while (true) {
                index++;
                if (!AppConfig.sources.containsKey(index)) {
                    break;
                }
            }

            selectedRecycler.smoothScrollToPosition(index);
            selectedIndex = index;
            canSelect = true;
        } else {
            postMessage(messageHandler, 0,
                    getResources().getString(R.string.files_click_finish));
        }
    }

    /**
     * Tapping a filled slot clears it; tapping an empty one does nothing. If the cleared slot
     * comes before selectedIndex, the index moves back to it. For example, clearing slot 1 while
     * selectedIndex is 3 makes the next pick fill slot 1.
     */
    @Override
    public void onVideoSelect(RecyclerView.ViewHolder holder, int position) {
        SourceBean sourceItem = AppConfig.sources.get(position);
        if (sourceItem != null) {
            String path = sourceItem.getPath();
            boolean shouldClearHighlight = true;

            AppConfig.sources.remove(position);

            if (selectedIndex > position) {
                selectedIndex = position;
            }

            // One picture can fill several slots, so its grid mark is removed only when no other
            // slot still uses the same path.
            for (Map.Entry<Integer, SourceBean> entry : AppConfig.sources.entrySet()) {
                if (entry.getValue().getPath().equals(path)) {
                    shouldClearHighlight = false;
                    break;
                }
            }

            if (shouldClearHighlight) {
                gridAdapter.removeSelection(path);
            }
        }
    }

    @Override
    public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
        // Copies the folder's media into the shared list, then lets the handler rebind the grid. A
        // folder with no group leaves the grid empty.
        currentFolder = folderNames.get(position);
        List<MediaBean> folderMedia = AppConfig.mediaGroups.get(currentFolder);
        currentMedia.clear();
        if (folderMedia != null) {
            currentMedia.addAll(folderMedia);
        }
        postMessage(messageHandler, 1, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);

        // initViews must run first: it sets the views, templateBean and folder names that the
        // later calls use.
        initViews();
        initAdapters();
        startTemplateDownload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, and it asks for confirmation under the same rule as the back
        // button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (AppConfig.sources.size() > 0) {
                TipDialog dialog = new TipDialog(this, 1);
                dialog.setOnButtonClickListener(new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        finish();
                    }

                    @Override
                    public void onRightClick() {
                    }
                });
                dialog.show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the download while the screen is in the background. With -1, meaning no task or a
        // cancelled one, nothing is paused.
        if (downloadTaskId > 0) {
            Downloader.pause(downloadTaskId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes whenever the screen comes back, whether it was only paused or also stopped.
        if (downloadTaskId > 0) {
            Downloader.resume(downloadTaskId);
        }
    }
}

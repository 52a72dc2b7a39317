/*
 * Plays the rendered video in a loop and lets the user share it or move on to another template.
 * onCreate binds views and listeners, then loadVideo reads the "videoPath" extra sent by
 * MergeActivity and fills the template list from AppConfig.templates. Sharing goes through a
 * chooser started with request code 1. Its result re-enables the share button and requests the
 * Play in-app review flow until ReviewPrefs records a review. Tapping a template opens
 * TemplateDialog, whose use action builds a Firebase dynamic link carrying the template id and
 * opens it.
 */
package com.obvevex.model.mini.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.danceman.e1124.t3vmstudio.R;
import com.common.lib.base.dialog.TemplateDialog;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.obvevex.model.mini.adapter.WrapContentLinearLayoutManager;
import com.obvevex.model.mini.adapter.TemplateAdapter;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.util.ReviewPrefs;
import com.obvevex.model.mini.util.AppUtils;
import com.obvevex.model.mini.view.ScrollLayout;
import com.obvevex.model.mini.view.ScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareActivity extends Activity implements TemplateAdapter.OnTemplateClickListener {

    private ImageButton backButton;
    private ImageView statusIcon;
    private VideoView videoView;
    private TextView shareButton;
    private ScrollLayout scrollLayout;
    private ScrollRecyclerView recyclerView;
    private TemplateDialog templateDialog;
    private TemplateAdapter templateAdapter;
    /**
     * Blocks repeated shares. It is cleared when a share starts, and set again when the chooser
     * returns or fails to start.
     */
    private boolean canShare = true;
    private String videoPath = "";
    /**
     * Assigned to the same list object that AppConfig.templates refers to in loadVideo.
     */
    private ArrayList<TemplateBean> templates = new ArrayList<>();

    /**
     * Logs a download-click event, then builds a dynamic link whose target carries the template id
     * as its "id" query parameter. The resulting Uri is opened with ACTION_VIEW, so the system
     * chooses which app handles it.
     */
    private void shareDynamicLink(String templateId){
        HashMap<String, String> event = new HashMap<>();
        event.put(AppConfig.keyType,AppConfig.eventEndpage);
        AppUtils.trackEvent(event,AppConfig.eventFeedDownloadClick);

        Uri link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.google.com?id=" + templateId)) // 落地页
                .setDomainUriPrefix("https://share.example")// 動態連結網址
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.showcut.showtime.mememaker").build()) // Android包名
                .buildDynamicLink()
                .getUri();
        Intent btnIntent = new Intent();
        btnIntent.setAction(Intent.ACTION_VIEW);
        btnIntent.setData(link);
        startActivity(btnIntent);
    }

    private void loadVideo() {
        videoPath = getIntent().getStringExtra("videoPath");
        templates = AppConfig.templates;
        // Playback starts at once, and the completion listener in bindViews restarts it at each
        // end, so the video loops.
        videoView.setVideoPath(videoPath);
        videoView.start();
        templateAdapter.addTemplates(templates);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        backButton = findViewById(R.id.share_back);
        statusIcon = findViewById(R.id.share_status);
        videoView = findViewById(R.id.share_video);
        shareButton = findViewById(R.id.share_share);
        scrollLayout = findViewById(R.id.share_scroll);
        recyclerView = findViewById(R.id.share_recycle);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareActivity.this, MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
                // this one included, are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Tells a tap from a drag. Moving more than 10 px on either axis from the down point marks
        // a drag, so a 12 px swipe does not toggle playback. Returning true keeps the MOVE and UP
        // events coming to this listener.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchMoved = false;
                        touchDown.set(event.getX(), event.getY());
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float dx = event.getX() - touchDown.x;
                        float dy = event.getY() - touchDown.y;
                        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                            touchMoved = true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (!touchMoved) {
                            controlPlayback(0);
                        }
                        break;
                    }
                }
                return true;
            }
        });
        scrollLayout.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
            @Override
            public void onScrollFinished(int offset) {
            }

            @Override
            public void onScrollChanged(int scrollY) {
                // Scrolling the template list only pauses playback; it never resumes it, so the
                // user must tap the video.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    statusIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
        // Press and release scale the button to 0.8 and back. The share itself fires only on UP
        // and while canShare is set, after pausing the video; CANCEL only restores the scale.
        shareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        shareButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        shareButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        if (canShare) {
                            canShare = false;
                            controlPlayback(2);
                            shareVideo();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        shareButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        break;
                    }
                }
                return true;
            }
        });

        templateDialog = new TemplateDialog(this,new TemplateDialog.OnUseListener() {
            @Override
            public void onUse(TemplateBean template) {
                // The dialog closes before the dynamic link is opened.
                templateDialog.dismiss();
                shareDynamicLink(template.getId());
            }
        });
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        templateAdapter = new TemplateAdapter(this);
        recyclerView.setAdapter(templateAdapter);
        templateAdapter.setOnTemplateClickListener(this);
    }

    /**
     * Launches the review flow only when the request task succeeded. A successful launch records
     * the review in ReviewPrefs, so onActivityResult stops requesting it.
     */
    private void handleReviewTask(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            manager.launchReviewFlow(this, task.getResult()).addOnCompleteListener(t -> {
                if (t.isSuccessful()) {
                    Log.d("TAG", "onActivityResult: SUCCESS");
                    ReviewPrefs.getInstance().setReviewed(true);
                } else {
                    Log.d("TAG", "onActivityResult: FAIL");
                }
            });
        } else {
            Log.d("TAG", "onActivityResult: FAIL");
        }
    }

    private void shareVideo() {
        HashMap<String, String> event = new HashMap<>();
        event.put(AppConfig.keyType, AppConfig.videoType);
        AppUtils.trackEvent(event, AppConfig.eventTempShare);
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("video/*");
            File shareFile = new File(videoPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", shareFile));
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
            }
            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_video_text));
            Intent chooser = Intent.createChooser(share, getResources().getString(R.string.share_title));
            // Request code 1 is the one onActivityResult matches to re-enable sharing.
            startActivityForResult(chooser, 1);
        } catch (Exception e) {
            // If the chooser cannot start, sharing is re-enabled so the button works again.
            canShare = true;
            e.printStackTrace();
        }

    }

    // 0 toggles playback, 1 resumes, 2 pauses
    private void controlPlayback(int keyType) {
        switch (keyType) {
            case 2: {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    statusIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 0: {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    statusIcon.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    statusIcon.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                if (!videoView.isPlaying()) {
                    videoView.start();
                    statusIcon.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Per-gesture state for the video tap test, reset on each ACTION_DOWN.
     */
    private PointF touchDown = new PointF();
    private boolean touchMoved = false;

    @Override
    public void onTemplateClick(TemplateBean template, int position) {
        HashMap<String, String> event = new HashMap<>();
        event.put(AppConfig.keyId, template.getId());
        event.put(AppConfig.keyType,AppConfig.eventEndpage);
        AppUtils.trackEvent(event,AppConfig.eventFeedUseClick);
        templateDialog.setTemplate(template);
        templateDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Sharing is re-enabled whatever the result code, since the chooser's outcome is not
            // checked.
            canShare = true;
            if (!ReviewPrefs.getInstance().isReviewed()) {
                final ReviewManager manager = ReviewManagerFactory.create(this);
                manager.requestReviewFlow().addOnCompleteListener(task -> handleReviewTask(manager,task));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        bindViews();
        loadVideo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back returns to MainActivity instead of finishing this screen alone.
            Intent intent = new Intent(ShareActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        videoView.pause();
        // On return to the screen, the video is left paused at 2000 ms with the play icon showing,
        // waiting for a tap.
        videoView.seekTo(2000);
        statusIcon.setVisibility(View.VISIBLE);
    }
}

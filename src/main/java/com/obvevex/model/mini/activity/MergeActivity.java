/*
 * Renders the current template into an MP4 and animates a progress bar while the export runs.
 * onCreate binds the views and calls loadConfig, which reads config.json and settings.json from
 * the AppConfig.lastKey folder, builds the animation layer and picks the output path, then builds
 * a filter group and starts a VideoExporter over the background video. The exporter callbacks and
 * progressHandler share the progress, progressDelay and renderFinished fields. The first progress
 * callback starts a staged, timed bar animation, and completion lets the bar run quickly to 100%.
 * At 100% the result is saved to the album and ShareActivity opens with the output path.
 */
package com.obvevex.model.mini.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.daasuu.epf.bean.FilterPngBean;
import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.filter.FilterType;
import com.daasuu.epf.filter.GlFilterGroup;
import com.daasuu.epf.filter.GlInitFilter;
import com.daasuu.epf.filter.GlLogoFilter;
import com.daasuu.epf.filter.GlPngFilter;
import com.daasuu.epf.filter.Lottie2Filter;
import com.daasuu.epf.filter.LottieFilter;
import com.danceman.e1124.t3vmstudio.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.util.AlbumSaver;
import com.obvevex.model.mini.util.FileUtils;
import com.obvevex.model.mini.util.AppUtils;
import com.obvevex.stub.render.AnimationLayer;
import com.obvevex.stub.render.Clip;
import com.obvevex.stub.render.Timeline;
import com.obvevex.stub.render.VideoExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeActivity extends Activity {

    /**
     * Built in setupFilterGroup and null until then; it is cancelled from onDestroy and from
     * progress callbacks that arrive while the progress text is hidden.
     */
    private VideoExporter exporter;
    private AnimationLayer videoSource;
    /**
     * configJson holds the raw config.json text, and outputPath is the MP4 that finishRender hands
     * to launchShare.
     */
    private String configJson, backgroundVideoName, backgroundVideoPath, outputPath;
    /**
     * Both come from settings.json; an order of -1 selects Lottie2Filter in setupFilterGroup.
     */
    private long duration;
    private int order;
    private VideoView videoView;
    private ImageView coverImage;
    private RelativeLayout renderGroup;
    private View borderView;
    private ImageView maskView;
    private TextView progressText;
    /**
     * progress counts tenths of a percent from 0 to 1000, so 500 shows "50.0%". progressDelay
     * stays 0 until stage 35 computes it once.
     */
    private int progress = 0, progressDelay = 0;
    /**
     * Written by onCompleted or by message 84, and read on each handler tick to switch to the
     * finishing stage.
     */
    private boolean renderFinished = false;

    /**
     * Saves the output through AlbumSaver, using the VideoView's current duration. On success it
     * shows a toast and points the VideoView at the saved Uri. Whether or not saving worked, it
     * clears directory 5, opens ShareActivity with the original output path and finishes this
     * screen so it cannot be returned to.
     */
    private void launchShare(String path) {
        AlbumSaver albumSaver = AlbumSaver.getInstance(this);
        boolean saved = false;
        if (albumSaver != null) {
            albumSaver.setSource(path, videoView.getDuration(), null, "video_0");
            saved = albumSaver.save();
        }
        if (saved) {
            Toast.makeText(this, getResources().getString(R.string.video_finish), Toast.LENGTH_SHORT).show();
            videoView.setVideoURI(albumSaver.getSavedUri());
        }
        FileUtils.deleteDir(new File(FileUtils.getDirectory(this, 5)));
        Intent intent = new Intent(MergeActivity.this, ShareActivity.class);
        intent.putExtra("videoPath", path);
        startActivity(intent);
        finish();
    }

    /**
     * Without config.json this returns before any setup, so no export ever starts; an empty one
     * closes the screen. A JSONException is only logged, and the remaining fields keep their
     * defaults (duration 0, order 0).
     */
    private void loadConfig() {
        coverImage.setImageResource(R.mipmap.cover);
        try {
            // config.json and settings.json are read from the same AppConfig.lastKey folder.
            File file = new File(AppConfig.lastKey + "/config.json");
            if(!file.exists()){
                return;
            }
            configJson = FileUtils.readFile(file);
            String data = FileUtils.readFile(new File(AppConfig.lastKey, "settings.json"));
            JSONObject reader = new JSONObject(data);
            // getString, getLong and getInt throw JSONException on a missing key, and the throw
            // skips every later read. For example, with "order" missing, order stays 0, so
            // setupFilterGroup picks LottieFilter rather than Lottie2Filter.
            backgroundVideoName = reader.getString("backgroundVideo");
            duration = reader.getLong("duration");
            order = reader.getInt("order");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty config.json gives no animation layer to render, so the screen is left as on a
        // failed setup.
        if (AppUtils.isEmpty(configJson)) {
            finish();
            return;
        }
        // The order matters: prepareOutput and setupFilterGroup both use the videoSource built
        // here, and the exporter needs the paths set by prepareOutput.
        setupVideoSource();
        prepareOutput();
        setupFilterGroup();
    }

    /**
     * Builds the animation layer from config.json, binds it to the VideoView and starts it. The
     * layer is then scaled so its width matches the 720-pixel export width. For example, an
     * intrinsic width of 1080 gives a scale of about 0.667.
     */
    private void setupVideoSource() {
        String rootPath = AppConfig.lastKey;
        if (!AppUtils.isEmpty(configJson)) {
            videoSource = AnimationLayer.fromJson(rootPath, configJson);
            videoSource.setVideoView(videoView);
            videoSource.setDuration(duration);
            videoSource.setOrder(order);
            videoSource.start();
            float s = 720.0F / videoSource.getIntrinsicWidth();
            videoSource.setScale(s);
        }
    }

    private void prepareOutput() {
        backgroundVideoPath = AppConfig.lastKey + "/" + backgroundVideoName;
        // For a 13-digit millisecond value, substring(7) keeps the last six digits, so the file is
        // named from those six digits plus ".mp4" inside directory 7.
        String key = String.valueOf(System.currentTimeMillis()).substring(7);
        outputPath = FileUtils.getDirectory(this, 7) + key + ".mp4";
        // Replaces the duration from settings.json that setupVideoSource passed to setDuration.
        videoSource.setDuration(AppUtils.getVideoDuration(backgroundVideoPath));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        videoView = findViewById(R.id.merge_video);
        coverImage = findViewById(R.id.render_img);
        renderGroup = findViewById(R.id.render_group);
        borderView = findViewById(R.id.render_border);
        maskView = findViewById(R.id.render_mask);
        progressText = findViewById(R.id.render_progress);
        // post defers the resize until after layout, when the measured height is known. Integer
        // division forces a 9:16 box to match the 720x1280 export. For example, a height of 1000
        // gives 1000/16 = 62, and 62*9 = 558 wide.
        renderGroup.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = renderGroup.getLayoutParams();
                params.height = renderGroup.getMeasuredHeight();
                params.width = (params.height / 16) * 9;
                renderGroup.setLayoutParams(params);
            }
        });
    }

    /**
     * Stage 32 climbs to 600 by 2 every 13 ms (about 3.9 s). Stage 33 climbs to 900 by 2 every 73
     * ms (about 11 s). Stage 34 climbs to 998 by 1 every 200 ms and then waits for
     * renderFinished.
     */
    private final Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 84 sets the same completion flag that onCompleted sets.
                case 84: {
                    renderFinished = true;
                    break;
                }
                case 32: {
                    // Each tick of stages 32 to 34 first checks renderFinished. If the render is
                    // done, the slow climb stops and stage 35 takes over from the current value.
                    if (progress < 600) {
                        if (renderFinished) {
                            progressHandler.sendEmptyMessage(35);
                            break;
                        }
                        progress += 2;
                        updateProgressLayout(progress);
                        progressText.setText(progress / 10.0 + "%");
                        progressHandler.sendEmptyMessageDelayed(32, 13);
                    } else {
                        progressHandler.sendEmptyMessage(33);
                    }
                    break;
                }
                case 33: {
                    if (progress < 900) {
                        if (renderFinished) {
                            progressHandler.sendEmptyMessage(35);
                            break;
                        }
                        progress += 2;
                        updateProgressLayout(progress);
                        progressText.setText(progress / 10.0 + "%");
                        progressHandler.sendEmptyMessageDelayed(33, 73);
                    } else {
                        progressHandler.sendEmptyMessage(34);
                    }
                    break;
                }
                case 34: {
                    if (progress < 998) {
                        if (renderFinished) {
                            progressHandler.sendEmptyMessage(35);
                            break;
                        }
                        progress += 1;
                        updateProgressLayout(progress);
                        progressText.setText(progress / 10.0 + "%");
                        progressHandler.sendEmptyMessageDelayed(34, 200);
                    } else {
                        // At 998 the bar holds and polls every 100 ms until the export reports
                        // completion.
                        if (renderFinished) {
                            finishRender();
                        } else {
                            progressHandler.sendEmptyMessageDelayed(34, 100);
                        }
                    }
                    break;
                }
                case 35: {
                    if (progress < 1000) {
                        if (progressDelay == 0) {
                            // The delay is chosen so the finishing run lasts about 2 s from any
                            // start point. From 700, 2000/300 = 6 (integer) times 2 gives 12 ms
                            // per 2-step, and 150 steps take about 1.8 s. From 997, the delay is
                            // 1332 ms for two steps.
                            progressDelay = 2000 / (1000 - progress) * 2;
                        }
                        progress += 2;
                        // Steps of 2 from an odd value would reach 1001, so the value is clamped
                        // to 1000.
                        if (progress > 1000) {
                            progress = 1000;
                        }
                        updateProgressLayout(progress);
                        progressText.setText(progress / 10.0 + "%");
                        progressHandler.sendEmptyMessageDelayed(35, progressDelay);
                    } else {
                        finishRender();
                    }
                    break;
                }
            }
            return false;
        }
    });

    private void finishRender() {
        // finishRender only acts while the progress text is visible. It opens sharing only when
        // the app is in the foreground; otherwise the bar stays at 100% and stage 34 calls it
        // again in 100 ms, so sharing opens on return.
        if (progressText.getVisibility() == View.VISIBLE) {
            updateProgressLayout(1000);
            progressText.setText("100.0%");
            if (AppUtils.isForeground("MergeActivity", getApplicationContext())) {
                launchShare(outputPath);
            } else {
                progressHandler.sendEmptyMessageDelayed(34, 100);
            }
        }
    }

    /**
     * Moves the border to the progress point and shrinks the mask to cover the rest of the bar.
     * With a width of 900 and progress 500, the distance is 450, the border sits at 450, and the
     * mask is 450 wide starting at 450.
     */
    private void updateProgressLayout(int progress) {
        int barLength = renderGroup.getMeasuredWidth();
        int distance = (int) ((progress / 1000f) * barLength);
        RelativeLayout.LayoutParams borderParams = (RelativeLayout.LayoutParams) borderView.getLayoutParams();
        borderParams.leftMargin = distance;
        borderView.setLayoutParams(borderParams);
        RelativeLayout.LayoutParams maskParams = (RelativeLayout.LayoutParams) maskView.getLayoutParams();
        maskParams.width = barLength - distance;
        maskParams.leftMargin = distance;
        maskView.setLayoutParams(maskParams);
    }

    /**
     * Builds the GL filter chain in a fixed order. The Lottie layer comes first, then the
     * visual.json filters, then a single PNG filter from screening.json, and the logo last. The
     * chain is wrapped in one clip on a timeline and exported. Any exception while building or
     * starting closes the screen.
     */
    private void setupFilterGroup() {
        try {
            final Timeline timeline = new Timeline();
            GlFilterGroup filterGroup = new GlFilterGroup(this, new GlInitFilter(), new GlInitFilter());
            filterGroup.initProgramHandle();
            if (order == -1) {
                Lottie2Filter lottieFilter = new Lottie2Filter(this, videoSource);
                filterGroup.addFilters(lottieFilter);
            } else {
                LottieFilter lottieFilter = new LottieFilter(this, videoSource);
                filterGroup.addFilters(lottieFilter);
            }
            String visualPath = AppConfig.lastKey + "/visual.json";
            File visualFile = new File(visualPath);
            if (visualFile.exists()) {
                String filterData = FileUtils.readFile(visualFile);
                ArrayList<FilterTypeBean> filterList = new Gson().fromJson(filterData, new TypeToken<ArrayList<FilterTypeBean>>() {
                }.getType());
                // Sorting uses FilterTypeBean's natural ordering, so the order of entries in
                // visual.json does not decide the order in which filters are applied.
                Collections.sort(filterList);
                for (FilterTypeBean type : filterList) {
                    filterGroup.addFilters(FilterType.getGlFilter(type, this, filterGroup));
                }
            }
            String screeningPath = AppConfig.lastKey + "/screening.json";
            File filterFile = new File(screeningPath);
            if (filterFile.exists()) {
                String filterData = FileUtils.readFile(filterFile);
                ArrayList<FilterPngBean> filterBeans = new Gson().fromJson(filterData, new TypeToken<ArrayList<FilterPngBean>>() {
                }.getType());
                if (filterBeans != null) {
                    // Only the first screening entry's source id is used to choose the overlay
                    // PNG.
                    String filterPng = FilterType.getFilterPngByType(filterBeans.get(0).getSourceId());
                    filterGroup.addFilters(new GlPngFilter(this, filterPng));
                }
            }
            filterGroup.addFilters(new GlLogoFilter(this));
            // A single clip from 0 to 6000000 carries the whole filter group.
            Clip clip = new Clip(0L, 6000000L, filterGroup);
            timeline.addClip(clip);
            // The export reads the background video and writes outputPath at 30 fps and 720x1280.
            exporter = new VideoExporter(backgroundVideoPath, outputPath).frameRate(30).size(720, 1280).timeline(timeline).listener(new VideoExporter.Listener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(double fraction) {
                    if (progressText.getVisibility() == View.VISIBLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    // Only the first positive fraction matters. It moves progress
                                    // from 0 to 1 and starts stage 32, and later callbacks do
                                    // nothing because progress is no longer 0. For example, a
                                    // fraction of 0.0004 gives 0 and is ignored, while 0.001 gives
                                    // 1 and starts the bar.
                                    int pro = (int) (fraction * 1000.0);
                                    if (pro > 0 && progress == 0) {
                                        progress = 1;
                                        progressHandler.sendEmptyMessage(32);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // While the progress text is not visible, each progress callback calls
                        // cancel() on the exporter instead.
                        if (exporter != null) {
                            exporter.cancel();
                        }
                    }
                }

                @Override
                public void onCompleted() {
                    // The flag is only read on the handler's next tick, which then finishes the
                    // bar.
                    renderFinished = true;
                }

                @Override
                public void onFailed(Exception e) {
                    // A failed export leaves the screen, as a failed setup does.
                    e.printStackTrace();
                    runOnUiThread(MergeActivity.this::finish);
                }
            }).start();
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        // bindViews must run first because loadConfig uses coverImage and videoView.
        bindViews();
        loadConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bar's loop and the export end with the screen.
        progressHandler.removeCallbacksAndMessages(null);
        if (exporter != null) {
            exporter.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave while a render is in progress.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Plays one template preview video, shows a list of templates taken from a local cache file or the
 * server, and lets the user start a local editing flow or leave for another app through a Firebase
 * dynamic link or its store listing. onCreate binds views and listeners, then initData starts a
 * remote config fetch, overwrites the config fields with loadDefaults, starts the video, requests
 * the template detail and loads the list on a work thread. Background callbacks and timers talk
 * back through numbered Handler messages that become toasts, flag resets and adapter updates.
 * Remote config can clear needStoragePermission, which moves the use button from the editor path
 * to the external-app path.
 */
package com.obvevex.model.mini.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.base.dialog.DownloadDialog;
import com.common.lib.base.dialog.LoadingDialog;
import com.common.lib.base.dialog.MessageDialog;
import com.common.lib.base.dialog.TemplateDialog;
import com.danceman.e1124.t3vmstudio.R;
import core.framework.app.common.thread.ThreadUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.obvevex.model.mini.adapter.WrapContentLinearLayoutManager;
import com.obvevex.model.mini.adapter.TemplateAdapter;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.base.MyApplication;
import com.obvevex.model.mini.bean.TempListParam;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.bean.TemplateParam;
import com.obvevex.model.mini.util.ApiClient;
import com.obvevex.model.mini.util.AppUtils;
import com.obvevex.model.mini.util.AssetCopier;
import com.obvevex.model.mini.util.FileUtils;
import com.obvevex.model.mini.view.ScrollLayout;
import com.obvevex.model.mini.view.ScrollRecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for the more, panel and volume views, and as the adapter's template
 * click listener.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, TemplateAdapter.OnTemplateClickListener {
    //region 组件
    private TextView titleView; //标题
    private VideoView videoView; //视频播放器
    private ImageView volumeView; //静音控制
    private ImageView statusView; //终止标记
    private ImageView coverView; //封面

    private ImageView moreView; //更多
    private TextView moreButton; //文档
    private LinearLayout hidePanel; //半透明
    private TextView useButton; //使用按钮

    private ScrollLayout scrollLayout; //滚动布局
    private ScrollRecyclerView templateRecyclerView; //模板列表
    //endregion

    //region 变量定义
    private ArrayList<TemplateBean> templates = new ArrayList<>(); //模板列表
    private TemplateAdapter adapter; //模板适配
    private TemplateBean selectedTemplate; //当前模板

    private MediaPlayer mediaPlayer; //播放器
    private boolean videoPrepared = false; //视频准备完成
    private boolean firstPlay = true; //第一次播放
    /**
     * Cleared on a use tap and set back by message 1 one second later, so repeat taps inside that
     * second do nothing.
     */
    private boolean canUse = true; //防止多次点击
    /**
     * Armed by message 2 and disarmed by message 3; read by the loading dialog's back handler.
     */
    private boolean backPressedOnce = false; //再次触发时退出
    /**
     * Kept apart from the player so onPrepared can silence a player that VideoView prepares again.
     */
    private boolean muted = false; //是否静音

    //加载框
    private LoadingDialog loadingDialog;
    //下载框
    private DownloadDialog downloadDialog;
    //模板弹框
    private TemplateDialog templateDialog;
    //dynamic link uri
    private Uri deepLinkUri;
    //endregion

    //region 配置信息
    private String videoUrl = "https://cdn.videoapp.example/formwork/preview/2020/11/02/video.43ae772e-fa66-4886-848d-68bf8a04384c.mp4"; //视频地址
    /**
     * Replaced in loadDefaults before any request or tracking event reads it.
     */
    private String templateId = "57"; //模板id
    private String fallbackUrl = "http://www.google.com";
    private String shareText = "Wow, so easy! I made an interesting video with just 1 click.";
    private String templateName = "这是模板名称"; //模板名称

    private boolean playThroughProxy = true; //是否通过代理地址播放视频，否：直接播放视频地址
    //endregion

    private boolean needStoragePermission = true; //是否需要存储权限
    /**
     * Set while a detail request is in flight so openEditor does not start a second one.
     */
    private boolean loadingTemplate = false; //true:正在加载最新模板，否则反过来
    /**
     * Set by the video's touch listener once the finger moves past the tap threshold, which turns
     * the lift into a drag rather than a tap.
     */
    private boolean touchMoved = false; //是否移动手指
    private PointF touchStart = new PointF(); //触摸点初始位置

    @SuppressLint("HandlerLeak")
    private Handler messageHandler; //消息处理
    private String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The package name with dots replaced by underscores, so a package "a.b.c" gives "a_b_c".
     */
    private String packagePrefix; //remote config key前缀
    /**
     * Joined as prefix + "_" + suffix, giving the key "a_b_c_fun_enabled" for the example package.
     */
    private final String funEnabledSuffix = "fun_enabled"; //remote config key后缀
    private FirebaseRemoteConfig remoteConfig; //功能开关

    public MainActivity() {
        // A Handler built without a Looper binds to the constructing thread's looper, which for an
        // activity is the main thread. Work threads can therefore post here to touch views and
        // show toasts.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Codes: 1 re-enables the use button, 2 arms the double-back exit, 3 disarms it, 4
                // to 6 show network, loading and failure toasts, 7 pushes the loaded templates
                // into the adapter.
                switch (msg.what) {
                    case 1:
                        canUse = true;
                        break;
                    case 2:
                        backPressedOnce = true;
                        Toast.makeText(MainActivity.this, R.string.toast_text, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        backPressedOnce = false;
                        break;
                    case 4: //network error
                        Toast.makeText(MainActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 5: //数据正在加载
                        Toast.makeText(MainActivity.this, R.string.data_load, Toast.LENGTH_SHORT).show();
                        break;
                    case 6: //数据加载失败
                        Toast.makeText(MainActivity.this, R.string.data_load_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case 7: //显示模板列表
                        // Hands the current list over on the main thread; when no adapter exists
                        // yet the message does nothing.
                        if (adapter != null) adapter.addTemplates(templates);
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.activity_main);
        // initViews must run first because initData shows loadingDialog and drives videoView,
        // which initViews creates and binds.
        initViews();
        initData();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        titleView = findViewById(R.id.main_title);
        videoView = findViewById(R.id.main_video);
        statusView = findViewById(R.id.main_status);
        useButton = findViewById(R.id.main_btn_use);
        coverView = findViewById(R.id.main_cover);
        moreView = findViewById(R.id.main_more);
        moreButton = findViewById(R.id.main_more_btn);
        hidePanel = findViewById(R.id.main_hide_pp);

        scrollLayout = findViewById(R.id.main_scroll);
        templateRecyclerView = findViewById(R.id.main_recycle);
        volumeView = findViewById(R.id.main_volume);

        //点击显示更多
        moreView.setOnClickListener(this);
        //点击半透的弹框消失
        hidePanel.setOnClickListener(this);
        //静音控制
        volumeView.setOnClickListener(this);

        scrollLayout.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
            @Override
            public void onScrollStarted(int currentY) {

            }

            @Override
            public void onScrollChanged(int y) {
                // Any scroll of the layout pauses a playing video and shows the pause marker; the
                // user resumes by tapping the video.
                if (videoPrepared && videoView.isPlaying()) {
                    videoView.pause();
                    statusView.setVisibility(View.VISIBLE);
                }
            }
        });

        //按下缩小，抬起后打开文档
        moreButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning true consumes every event, so the shrink-on-press and the open-on-lift
                // both run here instead of through a click listener.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moreButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        moreButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();

                        Intent action = new Intent();
                        action.setAction(Intent.ACTION_VIEW);
                        // The lift opens the document page in whatever app handles ACTION_VIEW for
                        // that address, then hides the button.
                        Uri uri = Uri.parse("https://docs.videoapp.example/document");
                        action.setData(uri);
                        startActivity(action);
                        moreButton.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });

        //准备好之后才允许播放
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Until this runs, the tap, use and lifecycle handlers leave playback alone,
                // because they all check videoPrepared first.
                videoPrepared = true;
                mediaPlayer = mp;
                volumeView.setVisibility(View.VISIBLE);

                // VideoView can prepare again when its surface is rebuilt, so firstPlay limits the
                // autostart and the cover removal to the first preparation.
                if (firstPlay) {
                    mp.start();
                    loadingDialog.dismiss();
                    coverView.setVisibility(View.GONE);
                    firstPlay = false;
                }

                //设置静音
                if (muted) {
                    // A new player starts at full volume, so a muted state is applied again to
                    // each prepared player.
                    mediaPlayer.setVolume(0, 0);
                }

                // Logs a template-show event keyed by the current templateId each time the player
                // is prepared.
                HashMap<String, String> map = new HashMap<>();
                map.put(AppConfig.keyId, templateId);
                AppUtils.trackEvent(map, AppConfig.eventTempShow);
            }
        });

        //播放完成后继续播放
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Starts again on completion so the preview loops without end.
                mp.start();
            }
        });

        //启动或暂停视频播放
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchMoved = false;
                        touchStart.set(motionEvent.getX(), motionEvent.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float distX = Math.abs(motionEvent.getX() - touchStart.x),
                                distY = Math.abs(motionEvent.getY() - touchStart.y);

                        // A move counts as a drag once either axis passes 10 pixels from the
                        // press, so a 12-pixel sideways slide turns the later lift into a no-op.
                        if (distX > 10.f || distY > 10.f) touchMoved = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Drags and lifts before preparation are ignored; a tap otherwise toggles
                        // play and pause.
                        if (touchMoved || !videoPrepared) break;

                        if (videoView.isPlaying()) {
                            videoView.pause();
                            statusView.setVisibility(View.VISIBLE);
                        } else {
                            videoView.start();
                            statusView.setVisibility(View.GONE);
                            if (coverView.getVisibility() == View.VISIBLE)
                                coverView.setVisibility(View.GONE);
                        }
                        break;
                }
                return true;
            }
        });

        //视频缓冲
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Shows the loading dialog while the player buffers and hides it once buffering
                // ends.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingDialog.show();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingDialog.dismiss();
                }
                return false;
            }
        });

        //按下缩小，抬起后使用模板
        useButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        useButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        useButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        // Pauses the preview before leaving for the editor or the other app.
                        if (videoPrepared && videoView.isPlaying()) {
                            videoView.pause();
                            statusView.setVisibility(View.VISIBLE);
                        }

                        if (needStoragePermission) {
                            boolean hasPermission = true;
                            // Before Android 6 permissions are granted at install, so
                            // hasPermission stays true and the editor opens at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int hasReadPermission = ContextCompat.checkSelfPermission(MainActivity.this, storagePermissions[0]);
                                int hasWritePermission = ContextCompat.checkSelfPermission(MainActivity.this, storagePermissions[1]);
                                if (hasReadPermission != PackageManager.PERMISSION_GRANTED || hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                                    hasPermission = false;
                                    // Request code 0 is matched in onRequestPermissionsResult,
                                    // which opens the editor after both grants.
                                    ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, 0);
                                }
                            }

                            if (hasPermission) {
                                openEditor();
                            }
                        } else {
                            if (canUse) {
                                canUse = false;
                                openTemplate(true, templateId);
                                // Message 1 sets canUse back after 1000 ms; taps in between skip
                                // openTemplate.
                                messageHandler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                        break;
                    // A cancelled gesture only restores the button size and performs no action.
                    case MotionEvent.ACTION_CANCEL:
                        useButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        break;
                }
                return true;
            }
        });

        loadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        loadingDialog.setOnBackPressedListener(new LoadingDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // The first back press shows a toast and arms backPressedOnce via message 2.
                // Message 3 disarms it 3000 ms later, so only a second press inside that window
                // finishes the activity.
                if (backPressedOnce) {
                    loadingDialog.dismiss();
                    //关闭应用
                    finish();
                } else {
                    messageHandler.sendEmptyMessage(2);
                    messageHandler.sendEmptyMessageDelayed(3, 3000);
                }
            }
        });

        downloadDialog = new DownloadDialog(this);
        // Before opening the deep link, logs a download event that records the target app as not
        // installed.
        downloadDialog.setOnDownloadListener(new DownloadDialog.OnDownloadListener() {
            @Override
            public void onDownload() {
                downloadDialog.dismiss();
                HashMap<String, String> tracker = new HashMap<>();
                tracker.put(AppConfig.keyId, templateId);
                tracker.put(AppConfig.keyType, AppConfig.eventCreateVideoDownload);
                tracker.put(AppConfig.keyIsInstall, "false");
                AppUtils.trackEvent(tracker, AppConfig.eventTempDownload);
                openDownloadPage(true);
            }
        });

        templateDialog = new TemplateDialog(this, new TemplateDialog.OnUseListener() {
            @Override
            public void onUse(TemplateBean bean) {
                templateDialog.dismiss();
                // Opens the dialog's template in browse mode, using that template's id rather than
                // templateId.
                openTemplate(false, bean.getId());
            }
        });
    }

    private void initData() {
        packagePrefix = getPackageName();
        // Built before the fetch completes, since checkFunEnabled reads it in the completion
        // callback.
        packagePrefix = packagePrefix.replace(".", "_");

        //check remote config
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Values from this XML resource answer getBoolean until fetched values are activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        fetchRemoteConfig();
        // This runs after the fetch starts and overwrites the field initialisers. It must come
        // before setText and the video path calls, which read templateName, playThroughProxy and
        // videoUrl.
        loadDefaults();
        titleView.setSelected(true);
        // Marking the title selected lets a marquee title scroll.
        titleView.setText(templateName);

        // The proxy branch shows the loading dialog and cover and plays the app component's proxy
        // address for videoUrl; the direct branch plays videoUrl itself, which after loadDefaults
        // is either the copied local file or the field's initial address.
        if (playThroughProxy) {
            loadingDialog.show();
            coverView.setImageResource(R.mipmap.cover);

            String proxy_url = MyApplication.getAppComponent(this).getProxyUrl(videoUrl);
            videoView.setVideoPath(proxy_url);
        } else {
            videoView.setVideoURI(Uri.parse(videoUrl));
        }

        // The detail request is only sent when online; offline shows the network toast, and
        // openEditor retries the request later.
        if (AppUtils.isNetworkAvailable(this)) {
            fetchTemplateParam();
        } else {
            messageHandler.sendEmptyMessage(4);
        }

        templateRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        adapter = new TemplateAdapter(this);
        templateRecyclerView.setAdapter(adapter);
        adapter.setOnTemplateClickListener(this);

        // Starts the list load only after the adapter is attached, so message 7 finds an adapter
        // to fill.
        loadTemplatesAsync();
    }

    //加载缓存的模板信息
    private void loadTemplateList() {
        // This runs on a ThreadUtils work thread, so the adapter is only updated through message 7.
        // The file path is built by concatenation and needs a trailing separator from
        // getDirectory.
        String cacheDir = FileUtils.getDirectory(this, 3);
        final File listFile = new File(cacheDir + "listData.txt");

        // An existing cache is parsed as is and the server is not asked, so the list stays the
        // same until the file is removed.
        if (listFile.exists()) {
            String listJson = FileUtils.readFile(listFile);
            templates = new Gson().fromJson(listJson, TempListParam.class).getRecords();
            messageHandler.sendEmptyMessage(7);

            // Also publishes the list through a static field of AppConfig for code outside this
            // activity.
            AppConfig.templates = templates;
        } else {
            ApiClient.getAdFormworkList(new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    RandomAccessFile randomFile = null; //随机读写文件
                    try {
                        // createNewFile does nothing if the file already exists, and "rwd" mode
                        // writes content straight through to storage.
                        listFile.createNewFile();
                        randomFile = new RandomAccessFile(listFile, "rwd"); //随机读写文件
                        // The pointer moves to the end before writing, so the bytes are appended;
                        // for a file created just now that is offset 0.
                        randomFile.seek(listFile.length()); //移动文件指针的位置
                        randomFile.write(result.getBytes());
                    } catch (Exception e) {
                        // A cache that could not be written whole is dropped, so the next start
                        // asks the server again.
                        listFile.delete();
                        e.printStackTrace();
                    } finally {
                        if(randomFile != null) {
                            try {
                                randomFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The response is parsed even when the cache write failed, so the list still
                    // appears for this run.
                    TempListParam info = new Gson().fromJson(result, TempListParam.class);
                    templates = info.getRecords();
                    messageHandler.sendEmptyMessage(7);

                    AppConfig.templates = templates;
                }

                @Override
                public void onFailure(Exception exception) {
                    exception.printStackTrace();
                }
            });
        }
    }

    /**
     * 点击模板，显示模板弹框
     */
    @Override
    public void onTemplateClick(TemplateBean bean, int position) {
        // Pauses the preview, logs a homepage click for the tapped template and shows it in the
        // template dialog.
        if (videoPrepared && videoView.isPlaying()) {
            videoView.pause();
            statusView.setVisibility(View.VISIBLE);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put(AppConfig.keyId, bean.getId());
        map.put(AppConfig.keyType, AppConfig.eventHomepage);
        AppUtils.trackEvent(map, AppConfig.eventFeedUseClick);

        templateDialog.setTemplate(bean);
        templateDialog.show();
    }

    /**
     * md5加密
     */
    public static String md5(String plainText) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(plainText)) return "";

        try {
            // 生成一个MD5加密计算摘要
            byte[] secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes());
            // 将加密后的数据转换为16进制字符串，每个字节不足两位时前面补0
            StringBuilder md5code = new StringBuilder();
            for (byte b : secretBytes) {
                // Masking with 0xff turns a signed byte into 0 to 255, so byte -1 becomes "ff" and
                // byte 10 becomes "a", padded below to "0a"; the 16 digest bytes give 32 hex
                // characters.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                md5code.append(hex);
            }
            return md5code.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns "" when no MD5 provider is available, the same value as for empty input.
            return "";
        }
    }

    /**
     * 创建视频目录并打开文件选择页
     */
    private void openEditor() {
        // A null selectedTemplate means the detail request has not succeeded yet; the else branch
        // asks again and tells the user data is loading.
        if (selectedTemplate != null) {
            // The cache is cleared before the new selection is saved.
            AppUtils.clearCache();
            AppUtils.saveSelectedTemplate(selectedTemplate);

            // Keeps the digits after the seventh; for the 13-digit value 1234567890123 the suffix
            // is "890123".
            String timestamp = String.valueOf(System.currentTimeMillis()).substring(7);
            // The directory path is joined to the suffix by concatenation, so it must end with a
            // separator.
            AppConfig.lastKey = FileUtils.getDirectory(this, 4) + timestamp;

            File lastDir = new File(AppConfig.lastKey);
            // mkdirs also creates any missing parent directories.
            if (!lastDir.exists()) lastDir.mkdirs();

            Intent newAction = new Intent(MainActivity.this, FilesActivity.class);
            // The bean travels as an intent extra, so the files screen receives its own copy of
            // the template.
            newAction.putExtra("templateBean", selectedTemplate);
            startActivity(newAction);
        } else {
            if (AppUtils.isNetworkAvailable(this)) {
                if (!loadingTemplate) fetchTemplateParam();
                messageHandler.sendEmptyMessage(5);
            } else {
                messageHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * 运行时权限处理
     * @param requestCode   请求码
     * @param permissions   权限
     * @param grantResults  授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 0 is the code used by the use button's permission request.
        if (requestCode == 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Index 0 is read and 1 is write, following storagePermissions. An empty
                    // result array, which Android delivers when the request is interrupted, throws
                    // here and is caught below, so nothing happens.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openEditor();
                    } else {
                        //如果权限没有被允许
                        new MessageDialog(this, R.layout.new_dialog_permission)
                                .setTitle(null)
                                .setMessage("Please allow " + getAppName(getApplicationContext()) + " to access album permission to add video clips and photos")
                                .setCancelText("CANCEL")
                                .setConfirmText("SETTINGS")
                                .setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
                                    @Override
                                    public void onConfirm(MessageDialog dialog) {
                                        // Opens this app's details page in system settings so the
                                        // user can grant the permissions by hand; a missing
                                        // handler is caught.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",
                                                getPackageName(), null);
                                        intent.setData(uri);
                                        try {
                                            MainActivity.this.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel(MessageDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //静音控制
    private void setMuted(boolean cur) {
        // The argument is the current muted state, so true unmutes and false mutes, which toggles
        // on each tap. Before a player exists nothing changes, and the volume icon stays hidden
        // until onPrepared shows it.
        if (mediaPlayer != null) {
            if (cur) {
                muted = false;
                mediaPlayer.setVolume(1, 1);
                volumeView.setImageResource(R.mipmap.volume_up);
            } else {
                muted = true;
                mediaPlayer.setVolume(0, 0);
                volumeView.setImageResource(R.mipmap.volume_off);
            }
        }
    }

    //app被切换到后台，停止播放视频
    @Override
    protected void onPause() {
        super.onPause();

        // Pauses playback while in the background; onResume then parks the video on a paused
        // frame.
        if (videoPrepared && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    private void loadDefaults() {
        // These assignments replace the field initialisers and always run during initData.
        templateId = "1124";
        shareText = "Wow, so easy! I made an interesting video with just 1 click.";
        fallbackUrl = "aUap1sf4";
        templateName = "Where to go";
        playThroughProxy = false;

        if (false) {
            videoUrl = "https://cdn.videoapp.example/formwork/preview/2021/07/29/video.4e205dfd-1d05-4764-9104-96a3a7df4f30.1627528845859.mp4";
        } else {
            String file_dir = AppUtils.getStoragePath(this);
            String file_path = "video.mp4";
            // Copies the bundled video.mp4 asset into the storage path; on success videoUrl
            // becomes that local file, for example dir + "/video.mp4", otherwise it keeps its
            // initial value.
            boolean result = AssetCopier.copyAsset(this, file_dir, file_path);

            if (result) {
                videoUrl = file_dir + "/" + file_path;
            }
        }
    }

    private void openTemplate(boolean isUse, String mTid) {
        if (videoPrepared && videoView.isPlaying()) {
            videoView.pause();
            statusView.setVisibility(View.VISIBLE);
        }

        String domain = "https://www.google.com";

        // The link's query carries the template id, and its Android parameters name the target
        // app's package so the link opens that app.
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(domain + "?id=" + mTid))
                .setDomainUriPrefix("https://links.videoapp.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.showcut.showtime.mememaker").build())
                .buildDynamicLink();
        // Saved for openDownloadPage(true), which may run later from the download dialog.
        deepLinkUri = dynamicLink.getUri();

        // When the target app is installed, logs an event marked as installed, with its type
        // depending on isUse, and opens the deep link. Otherwise use mode shows the download
        // dialog, and browse mode logs an event and opens the store listing.
        if (AppUtils.isAppInstalled(this, "com.showcut.showtime.mememaker")) {
            HashMap<String, String> tracker = new HashMap<>();
            tracker.put(AppConfig.keyId, mTid);

            if (isUse) {
                tracker.put(AppConfig.keyType, AppConfig.eventCreateVideoDownload);
                tracker.put(AppConfig.keyIsInstall, "true");
                AppUtils.trackEvent(tracker, AppConfig.eventTempDownload);
            } else {
                tracker.put(AppConfig.keyType, AppConfig.eventHomepage);
                tracker.put(AppConfig.keyIsInstall, "true");
                AppUtils.trackEvent(tracker, AppConfig.eventFeedDownloadClick);
            }
            openDownloadPage(true);
        } else {
            if (isUse) {
                downloadDialog.show();
            } else {
                HashMap<String, String> tracker = new HashMap<>();
                tracker.put(AppConfig.keyId, mTid);
                tracker.put(AppConfig.keyType, AppConfig.eventHomepage);
                tracker.put(AppConfig.keyIsInstall, "false");
                AppUtils.trackEvent(tracker, AppConfig.eventFeedDownloadClick);
                openDownloadPage(false);
            }
        }
    }

    private void checkFunEnabled() {
        // Runs when the fetch task completes, whether it succeeded or failed, over every key known
        // to remote config.
        Map<String, FirebaseRemoteConfigValue> rules = remoteConfig.getAll();
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : rules.entrySet()) {
            String key = entry.getKey();
            // The loop stops at the first key containing the prefix, so the flag is read at most
            // once; with no matching key needStoragePermission stays true.
            if (!key.contains(packagePrefix)) continue;

            boolean prefixEnabled = remoteConfig.getBoolean(packagePrefix + "_" + funEnabledSuffix);
            // A false flag sends later use taps to openTemplate instead of the permission check
            // and editor.
            if (prefixEnabled == false) needStoragePermission = false;
            break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_hide_pp:
                moreButton.setVisibility(View.GONE);
                hidePanel.setVisibility(View.GONE);
                break;
            case R.id.main_more:
                moreButton.setVisibility(View.VISIBLE);
                hidePanel.setVisibility(View.VISIBLE);
                break;
            case R.id.main_volume:
                // Passes the current state; setMuted flips it.
                setMuted(muted);
                break;
        }
    }

    private void openDownloadPage(Boolean scheme) {
        try {
            // The cover is shown over the video before leaving the app.
            coverView.setVisibility(View.VISIBLE);
            if (scheme) {
                Intent action = new Intent();
                action.setAction(Intent.ACTION_VIEW);
                action.setData(deepLinkUri);
                startActivity(action);
            } else {
                String url = "market://details?id=com.showcut.showtime.mememaker";
                Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Limiting the intent to the store's package opens the listing in the store app
                // only; any failure, such as no app to handle it, is printed and ignored.
                action.setPackage("com.android.vending");
                action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchRemoteConfig() {
        // The listener is tied to this activity, so it is removed when the activity stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                checkFunEnabled();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (videoPrepared) {
            // After preparation each resume shows the frame at 1000 ms, paused, with the pause
            // marker; the first resume happens before preparation, so the autostart in onPrepared
            // is not interrupted.
            videoView.seekTo(1000);
            videoView.pause();
            statusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it does not outlive the activity's window.
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
        if (templateDialog.isShowing()) templateDialog.dismiss();
        if (downloadDialog.isShowing()) downloadDialog.dismiss();
    }

    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // An application label given as literal text has labelRes 0, so getString throws and
            // the method returns null; any other failure also returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void loadTemplatesAsync() {
        // Runs the cache or server list load off the main thread.
        ThreadUtils.runOnWorkThread(this::loadTemplateList);
    }

    private void fetchTemplateParam() {
        // Cleared in both callbacks, so openEditor can ask again after a finished or failed
        // request.
        loadingTemplate = true;

        ApiClient.getFormworkDetail(templateId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                loadingTemplate = false;
                TemplateParam info = new Gson().fromJson(result, TemplateParam.class);
                // Only code 0 with non-null data sets selectedTemplate; any other result shows the
                // failure toast through message 6 rather than directly.
                if (info.getCode() == 0) {
                    selectedTemplate = info.getData();
                    if (selectedTemplate == null) {
                        messageHandler.sendEmptyMessage(6);
                    }
                } else {
                    messageHandler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                loadingTemplate = false;
                messageHandler.sendEmptyMessage(6);
                exception.printStackTrace();
            }
        });
    }
}

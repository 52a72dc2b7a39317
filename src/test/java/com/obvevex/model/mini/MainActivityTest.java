/*
 * Robolectric tests that launch MainActivity from the package's launch intent and check its
 * preview video, its more panel, the template feed and its cache file, the template dialog, the
 * use button under storage permissions and the remote switch, and md5. Each test starts with no
 * feed cache and with the local test server running, and most begin with start(), which sets the
 * activity up and lets posted work run. Helpers read private activity fields by reflection and
 * read Robolectric's recorded intents, dialogs, toasts and log lines. swapDefaults changes what
 * the remote config reads from its defaults XML and must run before start().
 */
package com.obvevex.model.mini;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.obvevex.model.mini.TestSupport.idle;
import static com.obvevex.model.mini.TestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.rastermill.FrameSequenceDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.base.dialog.DownloadDialog;
import com.common.lib.base.dialog.LoadingDialog;
import com.common.lib.base.dialog.MessageDialog;
import com.common.lib.base.dialog.TemplateDialog;
import com.danceman.e1124.t3vmstudio.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obvevex.model.mini.activity.FilesActivity;
import com.obvevex.model.mini.activity.MainActivity;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.bean.SourceBean;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.util.AppUtils;
import com.obvevex.model.mini.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The order matters: permissionResults compares it with assertArrayEquals, so the activity
     * must request read before write.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The name is appended straight to the string from getDirectory(app, 3), so feed() and
     * failedFeedRequestWritesNoCache check exactly this path.
     */
    private final File listFile = new File(FileUtils.getDirectory(app, 3) + "listData.txt");

    @Before
    public void setUp() {
        // Every test starts with no cached feed, so a feed shown while the server is down can only
        // come from a file written in the same test; delete on a missing file just returns false.
        listFile.delete();
        // Reloaded before each start() so the switch reads the resource defaults and not the
        // swapped texts from an earlier swapDefaults.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults); // switch true again
        // The server must be up before start(), because setup triggers the feed and detail
        // requests; offline tests stop it afterwards.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Title, bundled clip, play on prepare, tap pause/play, scroll pause, mute, buffering, double back. */
    @Test
    public void preview() throws Exception {
        MainActivity a = start();
        assertEquals("Where to go", text(a.getWindow().getDecorView(), R.id.main_title));
        VideoView video = a.findViewById(R.id.main_video);
        File clip = new File(app.getExternalFilesDir(null), "video.mp4");
        assertEquals(clip.getPath(), shadowOf(video).getVideoURIString());
        assertArrayEquals(app.getAssets().open("video.mp4").readAllBytes(), Files.readAllBytes(clip.toPath()));

        // Robolectric's media player only accepts a data source it has MediaInfo for; this one
        // lasts 5000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The VideoView shadow never creates a player, so the test prepares its own and hands it
        // to the activity's prepared listener; the playback, cover and volume checks below run
        // against this player.
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(clip.getPath());
        mp.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.main_cover).getVisibility());
        tap(video);
        assertTrue(video.isPlaying());
        TestSupport.assertTapsAndScrollPause(video, a.findViewById(R.id.main_status), a.findViewById(R.id.main_scroll), 200);

        // Each click flips the mute state. After two clicks the player is back at left volume 1
        // with the volume_up icon, and a third click gives volume 0 with volume_off.
        ImageView volume = a.findViewById(R.id.main_volume);
        volume.performClick();
        volume.performClick();
        assertEquals(1f, shadowOf(mp).getLeftVolume(), 0);
        assertEquals(R.mipmap.volume_up, shadowOf(volume.getDrawable()).getCreatedFromResId());
        volume.performClick();
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
        assertEquals(R.mipmap.volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());

        // VideoView keeps its info listener in a private field with no getter, so reflection is
        // the only way to send a buffering-start event.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video, "mOnInfoListener");
        info.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A press followed by 3001 ms of idle time doesn't pair with the next press. The second
        // press begins a new pair, and the third, 100 ms later, completes it and finishes the
        // activity.
        loading.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        assertEquals(app.getString(R.string.toast_text), ShadowToast.getTextOfLatestToast());
        loading.onBackPressed();
        idle(100);
        assertFalse(a.isFinishing());
        loading.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** The more icon shows the docs button and panel; docs opens its address; a panel tap hides both. */
    @Test
    public void morePanel() {
        MainActivity a = start();
        View more = a.findViewById(R.id.main_more_btn), panel = a.findViewById(R.id.main_hide_pp);
        a.findViewById(R.id.main_more).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The docs button starts an ACTION_VIEW intent carrying the docs address.
        tap(more);
        Intent docs = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, docs.getAction());
        assertEquals("https://docs.videoapp.example/document", docs.getDataString());

        // The panel is reopened first because the tap above may have hidden it; a tap on the panel
        // then hides both views.
        a.findViewById(R.id.main_more).performClick();
        panel.performClick();
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** The feed comes from the server two to a row, is cached in listData.txt and read from it next start. */
    @Test
    public void feed() throws Exception {
        // feedOf waits until the adapter holds two items and lets the RecyclerView lay them out,
        // so getChildAt returns both views.
        RecyclerView feed = feedOf(start(), 2);
        View first = feed.getChildAt(0), second = feed.getChildAt(1);
        assertEquals("Where to go", text(first, R.id.home_item_name));
        assertEquals("12.8K", text(first, R.id.home_item_love));
        assertEquals("Sunny day", text(second, R.id.home_item_name));
        assertEquals("950", text(second, R.id.home_item_love));
        // 999,999 rounds up to the next unit, giving "1.0M" and not "1000.0K".
        assertEquals("1.0M", AppUtils.formatCount(999_999));
        // Same top and a larger left edge mean the two items sit side by side in one row.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getLeft());
        for (View item : new View[]{first, second}) { // 1125.gif gives its frames no delay
            ImageView preview = item.findViewById(R.id.home_item_img);
            assertTrue(TestSupport.waitFor(() -> preview.getDrawable() instanceof FrameSequenceDrawable
                    && ((FrameSequenceDrawable) preview.getDrawable()).isRunning()));
        }
        // The cache must match the server's raw list body exactly, read as UTF-8 text.
        URL list = new URL(app.getString(R.string.api_host) + "template/list");
        assertEquals(new String(list.openStream().readAllBytes(), StandardCharsets.UTF_8), read(listFile));

        // With the server down, a fresh activity still shows both items, so they can only come
        // from listFile.
        TestSupport.stopServer();
        feed = feedOf(start(), 2);
        assertEquals("Sunny day", text(feed.getChildAt(1), R.id.home_item_name));
    }

    /** Rule of job 3: a failed request writes no cache. */
    @Test
    public void failedFeedRequestWritesNoCache() throws Exception {
        TestSupport.stopServer();
        RecyclerView feed = start().findViewById(R.id.main_recycle);
        // The idle gives the failed request time to finish; afterwards the adapter is still empty
        // and no cache file was created.
        idle(1000);
        assertEquals(0, feed.getAdapter().getItemCount());
        assertFalse(listFile.exists());
    }

    /** A feed tap logs and opens TemplateDialog; its use button opens the store, or the link once installed. */
    @Test
    public void templateDialog() {
        MainActivity a = start();
        RecyclerView feed = feedOf(a, 2);
        // The second item has id 1125, which the analytics line below must carry together with the
        // homepage type.
        tap(feed.getChildAt(1).findViewById(R.id.home_item_btn_view));
        TemplateDialog dialog = (TemplateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sunny day", text(dialog.getWindow().getDecorView(), R.id.template_name));
        assertTrue(logged("feed_use_click", "id=1125", "type=homepage"));
        // The target package isn't installed, so the use button closes the dialog and opens the
        // store page through the com.android.vending package.
        dialog.findViewById(R.id.template_use).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.showcut.showtime.mememaker", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // Once the package is installed, the same dialog object is clicked again after the first
        // item is tapped, so the check relies on it now holding id 1124 and opening the link.
        PackageInfo target = new PackageInfo();
        target.packageName = "com.showcut.showtime.mememaker";
        shadowOf(app.getPackageManager()).installPackage(target);
        feed.getChildAt(0).findViewById(R.id.home_item_img).performClick();
        dialog.findViewById(R.id.template_use).performClick();
        assertLink(shadowOf(a).getNextStartedActivity(), "1124");
    }

    /** With storage granted the use button clears the edit state and opens FilesActivity with the template. */
    @Test
    public void useOpensEditor() {
        // Granting storage up front means the use button goes straight to the editor without a
        // request.
        shadowOf(app).grantPermissions(STORAGE);
        // A stale source is added so the test can show that the use button clears
        // AppConfig.sources.
        AppConfig.sources.put(0, new SourceBean("old", "/old", null, null, "video"));
        MainActivity a = start();
        waitLoaded(a);
        tap(a.findViewById(R.id.main_btn_use));
        assertEditor(a);
        assertTrue(AppConfig.sources.isEmpty());
        assertEquals(2, AppConfig.videos.size());
        assertEquals("images/img_0.png", AppConfig.videos.get(0).getLottiePath());
        // lastKey is the path of a new directory under getDirectory(app, 4), created on disk
        // before the editor opens.
        assertTrue(AppConfig.lastKey.startsWith(FileUtils.getDirectory(app, 4)));
        assertTrue(new File(AppConfig.lastKey).isDirectory());
    }

    /** Rule of job 5: the request, a grant opens the editor; a denial of either opens the dialog whose SETTINGS opens app details. */
    @Test
    public void permissionResults() {
        MainActivity a = start();
        waitLoaded(a);
        tap(a.findViewById(R.id.main_btn_use));
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Activity.requestPermissions itself starts the system request activity, so that intent
        // must be consumed before assertEditor reads the next one.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());

        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. Both granted opens the editor; one
        // denial is enough for the dialog.
        a.onRequestPermissionsResult(0, STORAGE, new int[]{0, 0});
        assertEditor(a);
        a.onRequestPermissionsResult(0, STORAGE, new int[]{0, -1});
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.message_text).startsWith("Please allow T3VM Studio "));
        assertEquals("SETTINGS", text(dialog.getWindow().getDecorView(), R.id.message_confirm));
        dialog.findViewById(R.id.message_confirm).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    /** Rule of job 5: no detail yet: loading toast and a new fetch; an unknown id and offline toast their errors. */
    @Test
    public void useWithoutDetail() {
        shadowOf(app).grantPermissions(STORAGE);
        // With the server down at launch, the failed load shows one toast, and the toast count is
        // reset before the next checks.
        TestSupport.stopServer();
        MainActivity a = start();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1));
        ShadowToast.reset();
        TestSupport.startServer();
        // Setting templateId by reflection skips the feed. The unknown id 999 makes the use button
        // show data_load and then data_load_fail, two toasts in all.
        ReflectionHelpers.setField(a, "templateId", "999");
        tap(a.findViewById(R.id.main_btn_use));
        assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.data_load)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.data_load_fail)));
        // The first tap with a known id only starts the fetch. waitLoaded waits for
        // selectedTemplate, and the second tap opens the editor.
        ReflectionHelpers.setField(a, "templateId", "1124");
        tap(a.findViewById(R.id.main_btn_use));
        waitLoaded(a);
        tap(a.findViewById(R.id.main_btn_use));
        assertEditor(a);

        // A null active network makes the device look offline, so the launch and a later use tap
        // both toast network_error and start nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity b = start();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(b.findViewById(R.id.main_btn_use));
        idle(100);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    /** With the switch false the use button opens the download dialog, whose button logs and opens the link. */
    @Test
    public void remoteSwitchDownload() {
        // Every "true" text in the defaults XML becomes "false", which turns the switch off, so no
        // permission is requested and the download dialog opens.
        swapDefaults("true", "false");
        MainActivity a = start();
        tap(a.findViewById(R.id.main_btn_use));
        assertNull(shadowOf(a).getLastRequestedPermission());
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.download_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(logged("temp_download", "id=1124", "isInstall=false", "type=create_video_download"));
        assertLink(shadowOf(a).getNextStartedActivity(), "1124");
    }

    /** Rule of job 6: the key is the package with dots as underscores; false under the dotted name switches nothing. */
    @Test
    public void remoteSwitchKey() {
        // The pairs run in order on each parsed value: "true" becomes "false", and the underscored
        // key is renamed to the dotted one. False therefore sits only under the dotted name, the
        // underscored key still reads on, and the permission request is made.
        swapDefaults("true", "false", "com_danceman_e1124_t3vmstudio_fun_enabled", "com.danceman.e1124.t3vmstudio_fun_enabled");
        MainActivity a = start();
        tap(a.findViewById(R.id.main_btn_use));
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
    }

    /** md5 gives 32 hex digits (leading zeros kept), "" for null or empty. */
    @Test
    public void md5() {
        // The standard MD5 test vector for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MainActivity.md5("abc"));
        assertEquals("", MainActivity.md5(""));
        assertEquals("", MainActivity.md5(null));
    }

    /**
     * Building from the package's launch intent means MainActivity starts as it would from the
     * launcher; setup runs create, start, resume and makes it visible.
     */
    private MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle(20);
        return a;
    }

    /**
     * selectedTemplate is private and becomes non-null once the template detail has loaded;
     * several tests need it before the use button opens the editor.
     */
    private static void waitLoaded(MainActivity a) {
        assertTrue(TestSupport.waitFor(() -> ReflectionHelpers.getField(a, "selectedTemplate") != null));
    }

    private static RecyclerView feedOf(MainActivity a, int count) {
        RecyclerView feed = a.findViewById(R.id.main_recycle);
        assertTrue(TestSupport.waitFor(() -> feed.getAdapter().getItemCount() == count));
        // Waiting for the item count isn't enough, because children exist only after layout, which
        // this idle lets run.
        idle(40);
        return feed;
    }


    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The event must open the line and be followed by a space, so a longer event name with the
     * same prefix doesn't match. Each param may appear anywhere in the line, e.g. "id=1125".
     */
    private static boolean logged(String event, String... params) {
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith(event + " ")
                && Arrays.stream(params).allMatch(l.msg::contains));
    }

    private static void assertEditor(MainActivity a) {
        // This consumes the next started intent, so callers must first take any intents queued
        // before the editor's.
        Intent editor = shadowOf(a).getNextStartedActivity();
        assertEquals(FilesActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("1124", ((TemplateBean) editor.getSerializableExtra("templateBean")).getId());
    }

    private static void assertLink(Intent view, String id) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("https://links.videoapp.example/"));
        // The id travels in the link query parameter, decoded by getQueryParameter;
        // assertLink("1124") expects a link to google.com with id=1124.
        assertEquals("https://www.google.com?id=" + id, view.getData().getQueryParameter("link"));
    }

    /** The remote-config stand-in reads its defaults resource with texts swapped in pairs (old, new). */
    private void swapDefaults(String... pairs) {
        Resources r = app.getResources();
        // Built from the same assets, metrics and configuration, so only getXml behaves
        // differently from the app's resources.
        Resources res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                XmlResourceParser p = r.getXml(id);
                // The proxy forwards every parser call and swaps matching results. Non-string
                // results such as event ints never equal a pair text and pass through; v is
                // reassigned, so a later pair can rewrite an earlier pair's output.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{XmlResourceParser.class}, (o, m, args) -> {
                            Object v = m.invoke(p, args);
                            for (int i = 0; i < pairs.length; i += 2) if (pairs[i].equals(v)) v = pairs[i + 1];
                            return v;
                        });
            }
        };
        // getApplicationContext returns the wrapper itself, so a caller asking for the application
        // context still gets the swapped resources and not app's.
        FirebaseApp.initializeApp(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return res;
            }
        });
    }
}

/*
 * Drives the render screen (MergeActivity) and the share screen (ShareActivity) with the main
 * looper paused, so every test advances it through TestSupport.waitFor, idle or idleFor while the
 * render works on other threads. The helpers run in a fixed order. fillWorks unzips the bundled
 * template and creates the AppConfig.lastKey folder. rendered waits until MergeActivity starts its
 * next screen and takes that intent. share chains both steps and opens ShareActivity with the
 * intent. Tests that need the feed call loadFeed first, which starts the stub server that tearDown
 * stops; AppConfig.templates and FakeReviews.requests are static, so each is reset before use.
 */
package com.obvevex.model.mini;

import static com.obvevex.model.mini.TestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.danceman.e1124.t3vmstudio.R;
import com.daasuu.epf.filter.GlPngFilter;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.obvevex.model.mini.activity.MainActivity;
import com.obvevex.model.mini.activity.MergeActivity;
import com.obvevex.model.mini.activity.ShareActivity;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.util.AppUtils;
import com.obvevex.model.mini.util.FileUtils;
import com.obvevex.model.mini.util.ReviewPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The render and share screens, after FilesActivity has filled the works folder. A phone
 * screen: on Robolectric's default 470dp height the share screen's first layout scrolls (pausing the video).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class RenderShareTest {
    private Context ctx;
    /**
     * Directory 5 of FileUtils.getDirectory, set by fillWorks; render asserts that it no longer
     * exists after a successful render.
     */
    private File templatesDir;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The static template list outlives a test. loadFeed waits for this list to be non-empty,
        // and that wait would pass at once on a list left over from an earlier test.
        AppConfig.templates = new ArrayList<>();
        MediaProvider.register();
    }

    @After
    public void tearDown() {
        // Runs after every test, including the ones that never called loadFeed.
        TestSupport.stopServer();
    }

    /** As FilesActivity: unzips the stub server's template zip into the works folder. */
    private void fillWorks() throws Exception {
        // The works folder path is joined to file names without a separator, both for the zip here
        // and for its t1124 subfolder below.
        String dir5 = FileUtils.getDirectory(ctx, 5);
        templatesDir = new File(dir5);
        File zip = new File(dir5 + "t1124.zip");
        try (InputStream in = getClass().getResourceAsStream("/stubserver/t1124.zip")) {
            // Files.copy fails if the zip already exists. A missing resource gives a null stream
            // and also fails here.
            Files.copy(in, zip.toPath());
        }
        // The download folder for this key lives under directory 4. After the unzip, the tests
        // find bg.mp4 and config.json in it.
        AppConfig.lastKey = FileUtils.getDirectory(ctx, 4) + "123456";
        new File(AppConfig.lastKey).mkdirs();
        // One-element array so the handler lambda can write the outcome; -1 means that no message
        // has arrived yet.
        int[] result = {-1};
        Handler handler = new Handler(Looper.getMainLooper(), m -> {
            // A message whose what is 48 passes its arg1 through, and any other message records 2.
            // For example, what 48 with arg1 0 records 0, which is the value the assertion below
            // requires.
            result[0] = m.what == 48 ? m.arg1 : 2;
            return true;
        });
        // The handler posts to the main looper, which stays paused, so the result is only
        // delivered while waitFor runs the looper.
        AppUtils.unzipAndOpen(zip.getPath(), dir5 + "t1124", "1124_aUap1sf4", handler, "k");
        assertTrue(TestSupport.waitFor(() -> result[0] >= 0));
        assertEquals(0, result[0]);
    }

    private Intent rendered(MergeActivity merge) {
        // The render ends on another thread, so this polls the main looper until MergeActivity has
        // started something.
        assertTrue(TestSupport.waitFor(() -> shadowOf(merge).peekNextStartedActivity() != null));
        shadowOf(merge).getNextStartedActivityForResult(); // Robolectric lists every start twice
        // Takes the remaining copy of the start, so a later peek on this activity finds nothing.
        return shadowOf(merge).getNextStartedActivity();
    }

    private ShareActivity share() throws Exception {
        fillWorks();
        // setup runs create, start and resume, so the render begins just as it does when the
        // screen opens normally.
        Intent intent = rendered(Robolectric.buildActivity(MergeActivity.class).setup().get());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** The feed, as MainActivity loads it from the stub server. */
    private void loadFeed() {
        TestSupport.startServer();
        // Building MainActivity sends the feed request to the stub server. Only the resulting
        // AppConfig.templates is needed, so the controller is dropped.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestSupport.waitFor(() -> !AppConfig.templates.isEmpty()));
    }


    private static String text(Activity a) {
        // The progress label, for example "0.0%" before any export and "100.0%" once the export
        // has ended.
        return ((TextView) a.findViewById(R.id.render_progress)).getText().toString();
    }

    /** The render runs to 100.0%, saves to the album, opens sharing and drops the download folder. */
    @Test
    public void render() throws Exception {
        fillWorks();
        // Two filter types listed out of order: type 1 has order 0 and type 2 has order 1, so
        // sorting by FilterTypeBean.compareTo puts type 1 first.
        Files.write(new File(AppConfig.lastKey, "visual.json").toPath(), "[{\"type\":2,\"order\":1},{\"type\":1,\"order\":0}]".getBytes());
        // sourceId 3 is the source of the filter/lut_3.png filter that the last assertion expects
        // exactly once.
        Files.write(new File(AppConfig.lastKey, "screening.json").toPath(), "[{\"sourceId\":3}]".getBytes());
        // Read before the render, because the album copy must match these bytes exactly.
        byte[] video = Files.readAllBytes(new File(AppConfig.lastKey, "bg.mp4").toPath());
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class).setup().get();
        // A full back press (down, then up) during the render must not close the screen.
        merge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        merge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(merge.isFinishing());

        Intent next = rendered(merge);
        assertEquals("100.0%", text(merge));
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("videoPath"));
        // The output sits directly in directory 7, whose path ends in a slash.
        assertEquals(FileUtils.getDirectory(ctx, 7), out.getParent() + "/");
        assertEquals(ctx.getString(R.string.video_finish), ShadowToast.getTextOfLatestToast());
        // MediaProvider registered in setUp records each file saved to the album; exactly one is
        // expected.
        assertEquals(1, MediaProvider.files.size());
        assertArrayEquals(video, Files.readAllBytes(MediaProvider.files.values().iterator().next().toPath()));
        assertFalse(templatesDir.exists());
        assertTrue(merge.isFinishing());
        // Reaches the first clip by field name (exporter, then timeline, then clips), so renaming
        // any of those fields in MergeActivity breaks this test.
        Object clip = ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(merge, "exporter"), "timeline"), "clips")).get(0);
        List<?> filters = ReflectionHelpers.getField(ReflectionHelpers.getField(clip, "filterGroup"), "filters");
        assertEquals(1, filters.stream().filter(f -> f instanceof GlPngFilter && "filter/lut_3.png".equals(ReflectionHelpers.getField(f, "png"))).count());
    }

    /** A failed export (no background video) and an empty config.json leave the render screen. */
    @Test
    public void renderFailuresLeaveScreen() throws Exception {
        fillWorks();
        // Without bg.mp4 the export fails and the screen finishes by itself after some turns of
        // the looper.
        new File(AppConfig.lastKey, "bg.mp4").delete();
        MergeActivity failed = Robolectric.buildActivity(MergeActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(failed::isFinishing));
        // With a zero-byte config.json the screen finishes during setup already, so no waiting is
        // needed.
        Files.write(new File(AppConfig.lastKey, "config.json").toPath(), new byte[0]);
        MergeActivity empty = Robolectric.buildActivity(MergeActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        // Neither failure starts ShareActivity or any other activity.
        assertNull(shadowOf(failed).getNextStartedActivity());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    /** A render that ends while the app is away opens sharing on return. */
    @Test
    public void renderEndedAwayOpensShareOnReturn() throws Exception {
        fillWorks();
        // Paused right after setup, as when the user leaves the app in the middle of a render.
        ActivityController<MergeActivity> merge = Robolectric.buildActivity(MergeActivity.class).setup().pause();
        assertTrue(TestSupport.waitFor(() -> text(merge.get()).equals("100.0%")));
        // Another half second shows that the start is held back while the screen is paused, not
        // merely late.
        TestSupport.idle(500);
        assertNull(shadowOf(merge.get()).peekNextStartedActivity());
        // Resuming releases the start that was held back.
        rendered(merge.resume().get());
    }

    /** Without config.json no export starts. */
    @Test
    public void renderWithoutConfig() throws Exception {
        fillWorks();
        new File(AppConfig.lastKey, "config.json").delete();
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class).setup().get();
        // Advances the looper clock by a full minute at once, long enough for every delayed
        // progress step to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("0.0%", text(merge));
        // Nothing was exported, so directory 7 is still empty.
        assertEquals(0, new File(FileUtils.getDirectory(ctx, 7)).list().length);
        assertNull(shadowOf(merge).getNextStartedActivity());
    }

    /** Stages 32 to 34 climb at their steps and delays, hold at 99.8% and end at 100.0% when the export ends. */
    @Test
    public void progressStages() throws Exception {
        fillWorks();
        // bg.mp4 becomes a named pipe (the host needs mkfifo). The export can read only what this
        // test writes, and it reaches end of file only when the pipe is closed, so the test holds
        // the export open while it watches the progress.
        File pipe = new File(AppConfig.lastKey, "bg.mp4");
        pipe.delete();
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class).setup().get();
        List<long[]> seen = new ArrayList<>();
        ((TextView) merge.findViewById(R.id.render_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                // Records the uptime and the label in tenths of a percent: "60.1%" becomes 601.
                seen.add(new long[]{SystemClock.uptimeMillis(), Math.round(Double.parseDouble(e.toString().replace("%", "")) * 10)});
            }
        });
        // Opening a pipe for writing blocks until a reader opens it, so this waits for the export.
        // Closing it at the end of the try block gives the export its end of file.
        try (FileOutputStream export = new FileOutputStream(pipe)) {
            export.write(new byte[16]);
            assertTrue(TestSupport.waitFor(() -> !seen.isEmpty()));
            // Runs every delayed step in order on the looper clock, so the recorded uptimes differ
            // by exactly the posted delays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals(3, seen.get(0)[1]);
            for (int i = 1; i < seen.size(); i++) {
                long p = seen.get(i - 1)[1], v = seen.get(i)[1], d = seen.get(i)[0] - seen.get(i - 1)[0];
                // The delay follows the previous value p: 13 ms up to 601, 73 ms up to 901 and 200
                // ms above. The step is +2 while the new value stays at or below 901 and +1 after
                // that. So 601 to 603 takes 13 ms, 603 to 605 takes 73 ms, 901 to 902 takes 73 ms
                // and 902 to 903 takes 200 ms. In all that is about 34 s (300 steps at 13 ms, 150
                // at 73 ms, 96 at 200 ms), well inside the 60 s idle.
                long delay = p <= 601 ? 13 : p <= 901 ? 73 : 200;
                assertEquals(v <= 901 ? p + 2 : p + 1, v);
                // The gap may be up to 20 ms longer than the delay, but never shorter.
                assertTrue(d + " ms after " + p, d >= delay && d < delay + 20);
            }
            long[] last = seen.get(seen.size() - 1);
            assertEquals(998, last[1]);
            // The label holds at 99.8% for more than the last 10 s of the idle, and no share
            // screen starts while the pipe stays open.
            assertTrue(SystemClock.uptimeMillis() - last[0] > 10000);
            assertNull(shadowOf(merge).peekNextStartedActivity());
        }
        // Only after the pipe is closed does the export end, the label reach 100.0% and the share
        // screen start.
        rendered(merge);
        assertEquals("100.0%", text(merge));
    }

    /** Plays the video, tap and scroll pause, share opens the chooser once, the review is asked. */
    @Test
    public void shareScreen() throws Exception {
        loadFeed();
        ShareActivity a = share();
        String path = a.getIntent().getStringExtra("videoPath");
        VideoView video = a.findViewById(R.id.share_video);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Scrolling to y 100 is what pauses the video; the class's tall screen keeps the first
        // layout from scrolling.
        TestSupport.assertTapsAndScrollPause(video, a.findViewById(R.id.share_status), a.findViewById(R.id.share_scroll), 100);

        View button = a.findViewById(R.id.share_share);
        // Two taps in a row must open the chooser only once, which the null for a second start
        // below confirms.
        tap(button);
        tap(button);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The video is handed out through the app's FileProvider, and reading the uri back must
        // give the rendered file's bytes.
        assertEquals(ctx.getPackageName() + ".fileprovider", stream.getAuthority());
        try (InputStream in = ctx.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
        }

        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Without the FakeReviews shadow used by reviewRecordedOnSuccess, no review is recorded
        // after the chooser returns.
        assertFalse(ReviewPrefs.getInstance().isReviewed());
        tap(button);
        // Once the result is back, the button opens the chooser again with the same request code.
        assertEquals(chooser.requestCode, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    /** Play's review factory handing out its FakeReviewManager, counting review requests. */
    @Implements(value = ReviewManagerFactory.class, isInAndroidSdk = false)
    public static class FakeReviews {
        /**
         * Static because the shadow method is static and the count must span every manager it
         * creates; the test zeroes it first.
         */
        static int requests;

        @Implementation
        public static ReviewManager create(Context context) {
            // Play's FakeReviewManager completes its review flow successfully, which is the path
            // that lets the app record a review.
            return new FakeReviewManager(context) {
                @Override
                public Task<ReviewInfo> requestReviewFlow() {
                    requests++;
                    return super.requestReviewFlow();
                }
            };
        }
    }

    /** A successful review is recorded, and once recorded no review is asked again. */
    @Test
    @Config(shadows = FakeReviews.class, instrumentedPackages = "com.google.android.play.core.review")
    public void reviewRecordedOnSuccess() throws Exception {
        FakeReviews.requests = 0;
        ShareActivity a = share();
        // Even a cancelled share asks for a review. The second round shows that after the review
        // is recorded, no new request is made and the count stays at 1.
        for (int i = 0; i < 2; i++) {
            tap(a.findViewById(R.id.share_share));
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ReviewPrefs.getInstance().isReviewed());
            assertEquals(1, FakeReviews.requests);
        }
    }

    /** MainActivity's feed shows on share; a tap opens the dialog whose use button opens the link. */
    @Test
    public void feedOnShare() throws Exception {
        loadFeed();
        ShareActivity a = share();
        RecyclerView list = a.findViewById(R.id.share_recycle);
        // A RecyclerView creates children only after measure and layout; 4000 px of height holds
        // every template, so the child count equals the list size.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        TemplateBean first = AppConfig.templates.get(0);
        assertEquals(AppConfig.templates.size(), list.getChildCount());
        assertEquals(first.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.home_item_name)).getText());

        list.getChildAt(0).findViewById(R.id.home_item_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(first.getName(), ((TextView) dialog.findViewById(R.id.template_name)).getText());
        dialog.findViewById(R.id.template_use).performClick();
        assertFalse(dialog.isShowing());
        // The use click is logged under the Analytics tag, starting with the feed download event
        // name.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith(AppConfig.eventFeedDownloadClick)));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The ACTION_VIEW uri carries a link query parameter ending in the template's id.
        assertEquals("https://www.google.com?id=" + first.getId(), view.getData().getQueryParameter("link"));
    }

    /** The back button and the back key return to MainActivity with CLEAR_TOP. */
    @Test
    public void backToMain() throws Exception {
        ShareActivity a = share();
        a.findViewById(R.id.share_back).performClick();
        // Only ACTION_DOWN is sent for the key, and it must already produce the second
        // MainActivity start.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 2; i++) {
            Intent main = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // The flags must be exactly CLEAR_TOP, with no other flag set.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        }
    }
}

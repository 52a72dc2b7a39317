/*
 * Robolectric tests for the media picker screen. Each test fills a fake media store with four
 * one-color pictures in two folders plus one video, and runs a local HTTP server through
 * TestSupport. A test opens the screen either through MainActivity's use button or straight from a
 * template fetched from that server. It then clicks grid items, slot buttons and dialog buttons,
 * and checks AppConfig's slots, view visibility, toasts, dialogs and files on disk. Downloads and
 * media loading run on worker threads, so most steps wait with waitFor or idle.
 */
package com.obvevex.model.mini;

import static com.obvevex.model.mini.TestSupport.idle;
import static com.obvevex.model.mini.TestSupport.tap;
import static com.obvevex.model.mini.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.FaceDetector;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.base.dialog.LoadingDialog;
import com.danceman.e1124.t3vmstudio.R;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.obvevex.model.mini.activity.FilesActivity;
import com.obvevex.model.mini.activity.MainActivity;
import com.obvevex.model.mini.activity.MergeActivity;
import com.obvevex.model.mini.adapter.MediaGridAdapter;
import com.obvevex.model.mini.adapter.VideoListAdapter;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.bean.SourceBean;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.bean.TemplateParam;
import com.obvevex.model.mini.util.ApiClient;
import com.obvevex.model.mini.util.AppUtils;
import com.obvevex.model.mini.util.FileUtils;

import core.framework.app.common.dialog.TipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The media picker with the stub server and media in the test media store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilesActivityTest.ShadowFaceDetector.class)
public class FilesActivityTest {
    /** Face detection in tests: a face only in images whose first pixel is red. */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        /**
         * The detector findFaces is called on. Face is an inner class of FaceDetector, so building
         * one needs this instance as its outer object.
         */
        @RealObject FaceDetector real;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // Only pixel (0,0) is checked, which is enough because every test picture is one solid
            // color. Blue and green pictures report no face.
            if (bitmap.getPixel(0, 0) != Color.RED) return 0;
            // Fills only index 0 and reports one face, so the caller's array needs at least one
            // element.
            faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ClassParameter.from(FaceDetector.class, real));
            return 1;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The template download folder as returned by getDirectory, ending in "/".
     */
    private String templates;
    /**
     * Counts opens, so each open gets a fresh works subfolder: 1, 2, 3 and so on.
     */
    private int works;
    /**
     * The controller of the last started screen, used to pause and resume it.
     */
    private ActivityController<FilesActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        MediaProvider.register();
        // The tests rely on the "All" grid listing these in order: 0 a, 1 b, 2 c, 3 d. Only c and
        // d are red, so only they have a face.
        png("Camera", "a", Color.BLUE);
        png("Camera", "b", Color.BLUE);
        png("Camera", "c", Color.RED);
        png("Shots", "d", Color.RED);
        File clip = new File(app.getFilesDir(), "media/Movies/e.mp4");
        clip.getParentFile().mkdirs();
        // The contents do not matter; the file only has to exist behind its media store entry.
        Files.write(clip.toPath(), new byte[16]);
        MediaProvider.add(clip, "video/mp4"); // not listed: every slot takes a picture
        // Because of the trailing "/", templates + name names a file inside this folder.
        templates = FileUtils.getDirectory(app, 5);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** "All" then each folder of pictures in the spinner, three items a grid row, a folder refills the grid. */
    @Test
    public void foldersFillSpinnerAndGrid() {
        // An empty Runnable leaves the server running, so the screen's download works.
        FilesActivity a = fromMain(() -> { });
        TextView spinner = a.findViewById(R.id.files_spinner);
        RecyclerView grid = a.findViewById(R.id.files_grid);
        assertEquals("All", spinner.getText().toString());
        // 4 counts the four pictures; the video is left out.
        assertEquals(4, grid.getAdapter().getItemCount());
        // Children 0 to 2 share a top and run left to right, and child 3 starts a lower row: three
        // items per row.
        int top = grid.getChildAt(0).getTop();
        assertEquals(top, grid.getChildAt(2).getTop());
        assertTrue(grid.getChildAt(2).getLeft() > grid.getChildAt(1).getLeft());
        assertTrue(grid.getChildAt(3).getTop() > top);

        spinner.performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        List<Object> names = new ArrayList<>();
        // Collects the popup's entries by position to check their order.
        for (int i = 0; i < popup.getListView().getCount(); i++) names.add(popup.getListView().getItemAtPosition(i));
        assertEquals(List.of("All", "Camera", "Shots"), names);
        // Position 2 is "Shots", which holds only d.
        popup.performItemClick(2);
        // The grid refills asynchronously, so the count is polled.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 1));
        assertEquals("Shots", spinner.getText().toString());
    }

    /** A numbered slot per video; picks fill them in turn and mark the item; "all chosen". */
    @Test
    public void picksFillSlotsInTurn() {
        FilesActivity a = open("1124");
        // The video count is shown with a space on each side, as " 2 ".
        assertEquals(" 2 ", ((TextView) a.findViewById(R.id.files_video_num)).getText().toString());
        assertEquals("1", slot(a, 0).numberText.getText().toString());
        assertEquals("2", slot(a, 1).numberText.getText().toString());
        // After one pick, slot 0 shows its clear button and mask, and grid item 0 shows its mark.
        pick(a, 0);
        assertTrue(shown(slot(a, 0).clearButton) && shown(slot(a, 0).maskView) && shown(item(a, 0).signView));
        assertFalse(shown(slot(a, 1).clearButton));
        pick(a, 1);
        assertTrue(shown(slot(a, 1).clearButton));
        // Both slots are full, so a third pick changes nothing except the toast.
        pick(a, 2);
        assertEquals("All clips are chosen", ShadowToast.getTextOfLatestToast());
    }

    /** A face slot takes only an image with a face, else the no-face toast. */
    @Test
    public void faceSlotNeedsAFace() {
        FilesActivity a = open("1125");
        // Position 0 is a, which is blue and so has no face.
        pick(a, 0);
        assertEquals(app.getString(R.string.noFace_title), ShadowToast.getTextOfLatestToast());
        // slots() writes "-" for an empty slot; this template has only one.
        assertEquals("-", slots());
        assertFalse(shown(item(a, 0).signView));
        // Position 2 is c, which is red.
        pick(a, 2);
        assertEquals("c.png", slots());
        assertTrue(shown(item(a, 2).signView) && shown(slot(a, 0).clearButton));
    }

    /** The zip downloads into the template cache and unzips into the works folder; a cached zip is used. */
    @Test
    public void downloadsTemplateOrUsesCachedZip() throws Exception {
        TemplateBean t = template("1124");
        open(t);
        // AppConfig.lastKey is the works folder that open made. The unzip runs on a worker, so the
        // file is polled.
        assertTrue(waitFor(() -> new File(AppConfig.lastKey, "images/img_1.png").exists()));
        assertTrue(new File(templates, "t1124.zip").exists() && new File(AppConfig.lastKey, "settings.json").exists());

        // Overwrites the cached zip with one whose only entry is cached.json, then stops the
        // server. The second open can therefore succeed only from the cache.
        zip("t1124.zip", "1124_aUap1sf4/cached.json");
        TestSupport.stopServer();
        open(t);
        // cached.json exists only in the local zip, so finding it proves the cached zip was
        // unzipped.
        assertTrue(waitFor(() -> new File(AppConfig.lastKey, "cached.json").exists()));
    }

    /** Next after a failed download gives the retry dialog: right retries (offline, a toast), left stops waiting; next downloads again. */
    @Test
    public void failedDownloadOffersRetry() {
        // The server stops after MainActivity has produced its intent but before the picker
        // starts, so the first download fails.
        FilesActivity a = fromMain(TestSupport::stopServer);
        View next = a.findViewById(R.id.files_next);
        pick(a, 0);
        pick(a, 1);
        // Both slots are filled, so Next goes on to the download.
        tap(next);
        // With null, any shown TipDialog counts.
        Dialog retry = waitForTip(null);
        assertEquals(app.getString(R.string.dialog_retry_message), text(retry, R.id.tip_message));
        // Retry with the server still down fails again and brings a new TipDialog.
        retry.findViewById(R.id.tip_right).performClick();
        retry = waitForTip(retry);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        // With no active network, Retry is expected to show only the network_error toast.
        network.setActiveNetworkInfo(null);
        retry.findViewById(R.id.tip_right).performClick();
        // Lets the posted toast show.
        idle(0);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // Restores the network saved above.
        network.setActiveNetworkInfo(online);
        // The server is still down, so Next fails again and shows the third dialog.
        tap(next);
        retry = waitForTip(retry);
        // The left button, Cancel, closes it.
        retry.findViewById(R.id.tip_left).performClick();
        assertFalse(retry.isShowing());
        // With the server back, Next now downloads and opens merge.
        TestSupport.startServer();
        tap(next);
        assertOpensMerge(a);
    }

    /** Next toasts while a slot is empty; when all are filled it saves the images at lottie size and opens merge. */
    @Test
    public void nextPreparesImagesAndOpensMerge() {
        FilesActivity a = open("1124");
        View next = a.findViewById(R.id.files_next);
        pick(a, 0);
        tap(next);
        // Lets the toast post.
        idle(0);
        assertEquals("Please choose all the clips first", ShadowToast.getTextOfLatestToast());
        // Position 2, c, fills the still empty slot 1.
        pick(a, 2);
        tap(next);
        assertOpensMerge(a);
        // Both 40x60 pictures must be saved at 360x640. That is 9x the width but about 10.67x the
        // height, so the aspect ratio is not kept.
        for (String name : new String[]{"images/img_0.png", "images/img_1.png"}) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            // Reads only the image size, not the pixels.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(AppConfig.lastKey, name).getPath(), size);
            assertEquals(name, "360x640", size.outWidth + "x" + size.outHeight);
        }
    }

    /** Back button and key ask through the leave dialog when a slot is filled, else close at once. */
    @Test
    public void backAsksOnlyWithAFilledSlot() {
        // Fetched once and reused for all four opens.
        TemplateBean t = template("1124");
        // The button click and the back key go through the same checks.
        for (Consumer<FilesActivity> back : List.<Consumer<FilesActivity>>of(
                f -> f.findViewById(R.id.files_back).performClick(),
                f -> f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))) {
            // With no pick, going back closes the screen at once and shows no dialog.
            FilesActivity empty = open(t);
            back.accept(empty);
            assertTrue(empty.isFinishing());
            // This holds in the second round only because ShadowDialog.reset ran at the end of the
            // first.
            assertNull(latest());

            FilesActivity a = open(t);
            pick(a, 0);
            back.accept(a);
            Dialog ask = latest();
            assertEquals(app.getString(R.string.dialog_leave_message), text(ask, R.id.tip_message));
            // The right button, Stay, keeps the screen.
            ask.findViewById(R.id.tip_right).performClick();
            assertFalse(a.isFinishing());
            back.accept(a);
            // The left button, Leave, finishes the screen.
            latest().findViewById(R.id.tip_left).performClick();
            assertTrue(a.isFinishing());
            // Forgets the latest dialog so the next round starts with none.
            ShadowDialog.reset();
        }
    }

    /** The slot index after picks and clears; a grid mark stays while another slot uses the item. */
    @Test
    public void slotIndexFollowsPicksAndClears() {
        TemplateBean t = template("1124");
        t.getVideos().add(t.getVideos().get(0)); // a third slot, so a pick can skip filled ones
        FilesActivity a = open(t);
        // The three picks fill slots 0, 1 and 2 with a, b and c.
        pick(a, 0);
        pick(a, 1);
        pick(a, 2);
        // Clearing slot 0 and then picking d puts d into slot 0, the first empty slot.
        clear(a, 0);
        pick(a, 3);
        // Clearing slot 2 and then picking a puts a into slot 2 and skips the filled slots 0 and
        // 1.
        clear(a, 2);
        pick(a, 0);
        assertEquals("d.png,b.png,a.png", slots());
        // All three slots are full, so b only brings the toast.
        pick(a, 1);
        assertEquals("All clips are chosen", ShadowToast.getTextOfLatestToast());

        // Only b in slot 1 remains. Picking c twice fills slots 0 and 2 with the same item.
        clear(a, 0);
        clear(a, 2);
        pick(a, 2);
        pick(a, 2);
        assertEquals("c.png,b.png,c.png", slots());
        clear(a, 0);
        // c keeps its mark while slot 2 still uses it.
        assertTrue(shown(item(a, 2).signView));
        clear(a, 2);
        // The mark goes only when the last slot using c is cleared.
        assertFalse(shown(item(a, 2).signView));
    }

    /** Two chosen pictures of one name each get their own cache copy for their slot. */
    @Test
    public void sameNamePicturesKeepOwnCopies() throws Exception {
        // Two files both named face.png. Only the red one in Download has a face, so only it can
        // fill face slot 0.
        png("Download", "face", Color.RED);
        png("DCIM/Camera", "face", Color.GREEN);
        TemplateBean t = template("1125");
        // Adds a plain slot after the face slot.
        t.getVideos().add(template("1124").getVideos().get(0)); // a plain slot after the face slot
        FilesActivity a = open(t);
        pick(a, 4);
        pick(a, 5);
        tap(a.findViewById(R.id.files_next));
        assertOpensMerge(a);
        // Slot 0's copy must hold the red original's bytes, not those of the green file with the
        // same name.
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "media/Download/face.png").toPath()),
                Files.readAllBytes(new File(AppConfig.sources.get(0).getCopyPath()).toPath()));
    }

    /** Cancel drops the run; next starts it again and opens merge once, as the dropped run's late success (an old key) is ignored. */
    @Test
    public void cancelDropsRunAndStaleKeyIsIgnored() throws Exception {
        // The download fails once before the screen shows.
        FilesActivity a = fromMain(TestSupport::stopServer);
        pick(a, 0);
        pick(a, 1);
        // The server is back before Next, so the retried download succeeds.
        TestSupport.startServer();
        View next = a.findViewById(R.id.files_next);
        tap(next);
        // The retried download ends while its result waits in the paused main looper.
        File zip = new File(templates, "t1124.zip");
        // Waits up to 250 × 20 ms = 5 s for the renamed zip to appear, then 300 ms more so the
        // worker can finish its remaining steps.
        for (int i = 0; i < 250 && !zip.exists(); i++) Thread.sleep(20);
        Thread.sleep(300);
        Dialog loading = latest();
        // The loading dialog is still up because the completed result has not been handled yet.
        assertTrue(zip.exists() && loading instanceof LoadingDialog && loading.isShowing());
        // Cancels before the queued result runs.
        loading.findViewById(R.id.loading_cancel).performClick();
        assertFalse(loading.isShowing());
        tap(next);
        // The new run opens merge once.
        assertOpensMerge(a);
        // Running the looper for 500 ms also handles the dropped run's queued result, which must
        // not start a second screen.
        idle(500);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A download paused with the screen (a dialog on top, no stop) goes on when the screen resumes. */
    @Test
    public void downloadGoesOnAfterPauseWithoutStop() throws Exception {
        // Holds the server's answer until the test releases it.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 makes the system pick a free port on loopback.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/t1124.zip", ex -> {
            try (InputStream in = getClass().getResourceAsStream("/stubserver/t1124.zip"); OutputStream out = ex.getResponseBody()) {
                // The handler blocks before sending headers, so the download waits on the response
                // until release.
                release.await();
                // In this server, a length of 0 means chunked transfer, so the client gets no
                // content length.
                ex.sendResponseHeaders(200, 0);
                in.transferTo(out);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        slow.start();
        TemplateBean t = template("1124");
        // Points the template at this slow server.
        ReflectionHelpers.setField(t, "epUrl", "http://127.0.0.1:" + slow.getAddress().getPort() + "/t1124.zip");
        open(t);
        // Pauses without stopping, as when a dialog covers the screen.
        controller.pause();
        // The answer is released while the screen is paused.
        release.countDown();
        controller.resume();
        assertTrue(waitFor(() -> new File(AppConfig.lastKey, "settings.json").exists()));
        // stop(0) closes the server without waiting.
        slow.stop(0);
    }

    /** A grid mark stays with its item when another folder reuses the holders, and clearing a slot leaves other marks. */
    @Test
    public void gridMarkStaysWithItsItem() {
        FilesActivity a = open("1124");
        // Picks a into slot 0, then d (position 3) into slot 1.
        pick(a, 0);
        pick(a, 3);
        // Calls the spinner listener directly; position 2 is "Shots". The grid refills with d
        // alone in reused holders.
        a.onItemSelected(null, null, 2, 0); // "Shots": d alone
        RecyclerView grid = a.findViewById(R.id.files_grid);
        assertTrue(waitFor(() -> grid.getChildCount() == 1));
        // Clears a. Grid position 0 now shows d, which slot 1 still uses, so its mark must stay.
        clear(a, 0);
        assertTrue(shown(item(a, 0).signView));
    }

    /** A pick marks only its own slot, also after the strip scrolled and reused that slot's holder. */
    @Test
    public void pickMarksOnlyItsSlotAfterScroll() {
        TemplateBean t = template("1124");
        // 11 slots in all, so the strip can scroll.
        for (int i = 0; i < 10; i++) t.getVideos().add(t.getVideos().get(0));
        FilesActivity a = open(t);
        RecyclerView strip = a.findViewById(R.id.files_recyclerview);
        // The holder for slot 0 is captured before scrolling.
        VideoListAdapter.VideoViewHolder first = slot(a, 0);
        // Scrolls 80 px at a time, up to 10 times, until that holder is reused for a later
        // position.
        for (int i = 0; i < 10 && first.getAdapterPosition() < 1; i++) strip.scrollBy(80, 0);
        assertTrue(first.getAdapterPosition() > 0);
        // The pick goes to empty slot 0, which is now off screen. The reused holder shows another
        // slot and must not show a clear button.
        item(a, 0).itemView.performClick();
        assertFalse(shown(first.clearButton));
    }

    /** The zip and folder are named by the URL's last segment up to ".zip". */
    @Test
    public void zipNameComesFromUrl() throws Exception {
        FilesActivity a = open("1124");
        String host = app.getString(R.string.api_host);
        List<Message> results = new ArrayList<>();
        // Each message is copied because the looper recycles a Message once it is handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> results.add(Message.obtain(msg)));
        // The "?v=2" query after ".zip" checks that the name ends at ".zip". The key "k1" is
        // expected back as the message's obj.
        a.downloadTemplate(a, host + "files/t1125.zip?v=2", "1125_kR7mQ2dx", handler, "k1");
        assertTrue(waitFor(() -> results.size() == 1));
        assertEquals("k1", results.get(0).obj);
        // The name t1125 from the URL becomes a folder under templates, holding the given inner
        // folder.
        assertTrue(new File(templates, "t1125/1125_kR7mQ2dx/config.json").exists());
    }

    /** The screen as MainActivity's use button opens it; beforeFiles runs just before it starts. */
    private FilesActivity fromMain(Runnable beforeFiles) {
        // The permissions are granted before MainActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View use = main.findViewById(R.id.main_btn_use);
        // Taps again until MainActivity has started something. The screen's data arrives
        // asynchronously, so early taps may do nothing.
        assertTrue(waitFor(() -> {
            tap(use);
            return shadowOf(main).peekNextStartedActivity() != null;
        }));
        // get, unlike peek, takes the intent, so later checks see only newer starts.
        Intent files = shadowOf(main).getNextStartedActivity();
        // Runs after MainActivity has made its intent and before the picker exists; for example,
        // it can stop the server.
        beforeFiles.run();
        return start(files);
    }

    private FilesActivity open(String id) {
        return open(template(id));
    }

    /** The screen opened with the steps of MainActivity.openEditor. */
    private FilesActivity open(TemplateBean t) {
        AppUtils.clearCache();
        AppUtils.saveSelectedTemplate(t);
        // A fresh numbered works folder, so files left by an earlier open cannot satisfy this
        // open's waits.
        AppConfig.lastKey = FileUtils.getDirectory(app, 4) + (++works);
        new File(AppConfig.lastKey).mkdirs();
        return start(new Intent(app, FilesActivity.class).putExtra("templateBean", t));
    }

    private FilesActivity start(Intent intent) {
        // setup drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(FilesActivity.class, intent).setup();
        FilesActivity a = controller.get();
        RecyclerView grid = a.findViewById(R.id.files_grid);
        // Waits until every grid item has a laid-out child, so item(a, n) finds a holder.
        assertTrue(waitFor(() -> grid.getChildCount() > 0 && grid.getChildCount() == grid.getAdapter().getItemCount()));
        return a;
    }

    private TemplateBean template(String id) {
        AtomicReference<String> json = new AtomicReference<>();
        // onFailure does nothing, so a failed request makes the waitFor below time out and the
        // assert fail.
        ApiClient.getFormworkDetail(id, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String s) {
                json.set(s);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        assertTrue(waitFor(() -> json.get() != null));
        // The response is parsed as TemplateParam and its data is taken.
        return new Gson().fromJson(json.get(), TemplateParam.class).getData();
    }

    private void png(String folder, String name, int color) throws Exception {
        File file = new File(app.getFilesDir(), "media/" + folder + "/" + name + ".png");
        file.getParentFile().mkdirs();
        // A 40x60 picture filled with one color.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the file in the fake media store with its MIME type.
        MediaProvider.add(file, "image/png");
    }

    /** A zip in the template cache holding one small file. */
    private void zip(String name, String entry) throws Exception {
        // Writes to templates + name and replaces any zip already there.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(templates + name))) {
            zip.putNextEntry(new ZipEntry(entry));
            // The single entry contains "{}".
            zip.write("{}".getBytes());
        }
    }

    /** The slots' source names, "-" for an empty one. */
    private static String slots() {
        List<String> names = new ArrayList<>();
        // Runs over the template's video count. sources holds null for an empty slot.
        for (int i = 0; i < AppConfig.videos.size(); i++) {
            SourceBean s = AppConfig.sources.get(i);
            names.add(s == null ? "-" : new File(s.getPath()).getName());
        }
        return String.join(",", names);
    }

    private static void pick(FilesActivity a, int position) {
        item(a, position).itemView.performClick();
        // Lets work posted by the click run.
        idle(0);
    }

    private static void clear(FilesActivity a, int slot) {
        // No idle here; the tests check the result of a clear straight away.
        slot(a, slot).clearButton.performClick();
    }

    private static MediaGridAdapter.MediaViewHolder item(FilesActivity a, int position) {
        RecyclerView grid = a.findViewById(R.id.files_grid);
        // Returns null for a position that has no laid-out holder.
        return (MediaGridAdapter.MediaViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    private static VideoListAdapter.VideoViewHolder slot(FilesActivity a, int position) {
        RecyclerView strip = a.findViewById(R.id.files_recyclerview);
        return (VideoListAdapter.VideoViewHolder) strip.findViewHolderForAdapterPosition(position);
    }

    private static void assertOpensMerge(FilesActivity a) {
        // peek inside the wait leaves the intent in place for the get below.
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(MergeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }


    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The shown TipDialog that came after old. */
    private static Dialog waitForTip(Dialog old) {
        // Comparing with old means a dialog shown earlier does not count; only a newly shown
        // TipDialog ends the wait.
        assertTrue(waitFor(() -> latest() != old && latest() instanceof TipDialog && latest().isShowing()));
        return latest();
    }
}

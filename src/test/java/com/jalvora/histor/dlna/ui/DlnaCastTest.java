/*
 * Robolectric tests of casting from the app's players. The first test casts to a Renderer, a Cling
 * LocalDevice added to ClingManager's registry. Its execute() records each action in calls,
 * fetches the sent address from the device over HTTP and answers position checks from its own
 * clock, and the test compares the screens' texts with what it reports. The second test restarts
 * the device as an H90 and casts to its HDMI port, checking progress through the device's hdmi
 * REST call. setUp() puts the files on the disk and binds the app's services as Android would,
 * since Robolectric does not.
 */
package com.jalvora.histor.dlna.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.dlna.service.ClingUpnpService;
import com.jalvora.histor.dlna.service.manager.ClingManager;
import com.jalvora.histor.h90.H90ProcessUpdateManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.mvvm.all.HSAllActivity;
import com.jalvora.histor.mvvm.all.HSFileItemsFragment;
import com.jalvora.histor.network.StandInClient;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.activities.HSScreencastHdmiAudioActivity;
import com.jalvora.histor.ui.audio.HSAudioPlayerService;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.jalvora.histor.ui.video.HSAPlayerActivity;

import device.StandInDevice;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionExecutor;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UDAServiceType;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * DLNA cast from the app's start: the user opens a song, a video or a picture of the device's files,
 * taps cast and picks the TV on the Wi-Fi; the TV (a renderer put into the Cling stand-in's registry, as the
 * network would) is sent the file's address and asked to play, and the cast screen shows what it answers.
 * A drag of the cast screen's bar moves the TV there, also when a position check answers meanwhile.
 * An H90 casts to the TV on its HDMI port, which the device drives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class DlnaCastTest {

    /** The TV reckons a track's length from its size: 128 kbit/s. */
    private static final int BYTES_PER_SECOND = 16000;

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();
    /**
     * One Renderer per test: its calls, position and fraction carry over between the casts of a
     * test, so the test clears calls and resets fraction between them.
     */
    private final Renderer tv = new Renderer();

    @Before
    public void setUp() throws Exception {
        File home = new File(device.disk(), "Users/admin");
        Files.write(new File(home, "picture.jpg").toPath(), new byte[3000]);
        // 95 seconds of bytes at 16000 per second, so the Renderer reckons the song at 00:01:35;
        // video.mp4 holds 120 seconds, which is 00:02:00.
        byte[] song = new byte[95 * BYTES_PER_SECOND];
        song[0] = (byte) 0xff; // an MPEG-1 layer III frame at 128 kbit/s
        song[1] = (byte) 0xfb;
        song[2] = (byte) 0x90;
        Files.write(new File(home, "song.mp3").toPath(), song);
        // voice.mp3 repeats the song's bytes, which gives the list a second song for the
        // next-track step.
        Files.write(new File(home, "voice.mp3").toPath(), song);
        Files.write(new File(home, "video.mp4").toPath(), new byte[120 * BYTES_PER_SECOND]);
        // Android binds the app's services for the screens that ask; the phone's own player plays anything
        bindsAsAndroid(ClingUpnpService.class);
        bindsAsAndroid(HSAudioPlayerService.class);
        // Every source the phone's player opens is reported as 95000 ms long, the same length the
        // TV reckons for the song.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(95000, 0);
            }
        });
    }

    @Test
    public void aSongAVideoAndThenAPictureCastFromTheAppPlayOnTheTvAndSeekWhereDragged() throws Exception {
        Activity files = openHomeFiles();
        // the song is tagged with its artist, as the phone's retriever reads it at the device's address
        HSFileItemsFragment list = (HSFileItemsFragment) ((HSAllActivity) files).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Registered for the path that the fragment's first audio item holds, so the retriever
        // reads the artist when the app asks about that address.
        ShadowMediaMetadataRetriever.addMetadata(list.getViewModel().getAudioList().get(0).getFilePath(),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ada Lovelace");
        // Rows index the list's children as laid out: the test opens row 1 as the song, 2 as the
        // video, 0 as the picture and 3 as the second song.
        clickRow(files, 1);
        Activity player = AppStart.open(files, HSIJKAudioPlayerActivity.class);
        player.findViewById(R.id.cast).performClick();
        pickTheTv();
        Activity audio = AppStart.open(player, HSDlnaAudioActivity.class);

        // the screen shows the position the TV reports and the length of the song it fetched
        TextView played = audio.findViewById(R.id.tv_play_time);
        TextView total = audio.findViewById(R.id.tv_total_time);
        // The pause loop below reuses this deadline, so both share what is left of
        // AppStart.WAIT_MS.
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        // The TV starts from 0 and reports whole seconds, so a time from 00:00:01 to 00:00:09
        // shows that its position checks reach the screen.
        while (!played.getText().toString().matches("00:00:0[1-9]") && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        AppStart.screenshot(audio, "dlna_audio.png");
        assertTrue(played.getText().toString(), played.getText().toString().matches("00:00:0[1-9]"));
        assertEquals("00:01:35", total.getText().toString());
        assertEquals("Ada Lovelace", ((TextView) audio.findViewById(R.id.tv_singer)).getText().toString());
        // The Renderer logs SetAVTransportURI with only the part of the address after its last
        // %2F, so the first two calls must be the song's address and then Play.
        assertEquals("SetAVTransportURI song.mp3", tv.calls.get(0));
        assertEquals("Play", tv.calls.get(1));
        dragToTheMiddle(audio, "00:00:47", played);

        // paused with the TV's own remote: the screen follows the TV's event
        tv.pauseByItsRemote();
        ImageView playPause = audio.findViewById(R.id.iv_playPause);
        while (shadowOf(playPause.getDrawable()).getCreatedFromResId() != R.mipmap.play_big
                && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        assertEquals(R.mipmap.play_big, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // the user ends the song's cast, casts the list's second song (to a TV that reports times with
        // fractions of a second, as UPnP allows) and taps next: the TV plays the first
        audio.findViewById(R.id.btn_exit).performClick();
        tv.calls.clear();
        // From here on, every clock the Renderer reports ends in .500, as in 0:00:03.500, which
        // the screen must still read as 00:00:03.
        tv.fraction = ".500";
        clickRow(files, 3);
        Activity voicePlayer = AppStart.open(files, HSIJKAudioPlayerActivity.class);
        voicePlayer.findViewById(R.id.cast).performClick();
        pickTheTv();
        Activity voice = AppStart.open(voicePlayer, HSDlnaAudioActivity.class);
        played = voice.findViewById(R.id.tv_play_time);
        end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (!played.getText().toString().matches("00:00:0[1-9]") && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        assertTrue(played.getText().toString(), played.getText().toString().matches("00:00:0[1-9]"));
        assertTrue(tv.calls.toString(), tv.calls.contains("SetAVTransportURI voice.mp3"));
        tv.calls.clear();
        // Next from the list's second song leads to the first; the loop waits for a new
        // SetAVTransportURI and for the loading view to be hidden.
        voice.findViewById(R.id.iv_next).performClick();
        View loading = voice.findViewById(R.id.rl_load);
        while ((!tv.calls.toString().contains("SetAVTransportURI") || loading.getVisibility() == View.VISIBLE)
                && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        assertTrue(tv.calls.toString(), tv.calls.contains("SetAVTransportURI song.mp3"));
        voice.findViewById(R.id.btn_exit).performClick();
        // Back to whole-second times for the video and the picture.
        tv.fraction = "";

        // the user casts a video
        clickRow(files, 2);
        Activity videoPlayer = AppStart.open(files, HSAPlayerActivity.class);
        videoPlayer.findViewById(R.id.player_cast_screen).performClick();
        pickTheTv();
        Activity video = AppStart.open(videoPlayer, HSDlnaVideoActivity.class);
        played = video.findViewById(R.id.tv_play_time);
        total = video.findViewById(R.id.tv_total_time);
        end = System.currentTimeMillis() + AppStart.WAIT_MS;
        // Waits for the length reckoned from video.mp4's 1920000 bytes, 00:02:00, and for a
        // running position.
        while (!(total.getText().toString().equals("00:02:00") && played.getText().toString().matches("00:00:0[1-9]"))
                && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        assertEquals("00:02:00", total.getText().toString());
        dragToTheMiddle(video, "00:01:00", played);
        AppStart.screenshot(video, "dlna_video.png");

        // the user ends the video's cast and casts a picture
        tv.calls.clear();
        // calls is cleared before the exit, so the Stop at the start of the expected list and
        // everything after it come after this clear.
        video.findViewById(R.id.btn_exit).performClick();
        clickRow(files, 0);
        Activity viewer = AppStart.open(files, HSImageDetailActivity.class);
        viewer.findViewById(R.id.imgCast).performClick();
        pickTheTv();
        HSDlnaImageActivity image = (HSDlnaImageActivity) AppStart.open(viewer, HSDlnaImageActivity.class);
        // Reuses the deadline set for the video; the assertion below names state 1 as the TV's
        // answer of playing.
        while (image.getDlnaState() != 1 && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        AppStart.screenshot(image, "dlna_image.png");
        assertEquals("[Stop, SetAVTransportURI picture.jpg, Play]", tv.calls.toString());
        assertEquals("the TV's answer: playing", 1, image.getDlnaState());

        // the user closes the song's player; opened again while the phone has no network, it offers to
        // retry, and its cast button, tapped once the Wi-Fi is back, leaves it on that offer
        clickRow(files, 1);
        AppStart.open(files, HSIJKAudioPlayerActivity.class).findViewById(R.id.close).performClick();
        ConnectivityManager connectivity = (ConnectivityManager) files.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // A null active network makes the phone appear offline while the player opens; the saved
        // Wi-Fi info is restored before cast is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        clickRow(files, 1);
        Activity offline = AppStart.open(files, HSIJKAudioPlayerActivity.class);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        offline.findViewById(R.id.cast).performClick();
        AppStart.idle(100);
        AppStart.screenshot(offline, "audio_no_network_cast.png");
        // The retry offer made while offline must still be shown after the cast tap.
        assertTrue(offline.findViewById(R.id.retry).isShown());
    }

    @Test
    public void aSongCastToTheTvOnAnH90sHdmiPortPlaysPausesSeeksAndExits() throws Exception {
        // Stops the rule's device but keeps its disk, so the H90 started next serves the same
        // files on the same ports; the finally block stops the H90 and clears the settings
        // StandInRun set, and the rule's after() still calls stop on the old device.
        device.device().stop(); // the same disk in an H90, which has an HDMI port with a TV on it
        StandInDevice h90 = StandInRun.start(device.disk(), "H90", "V1.26.5_Build_190901", true,
                StandInDeviceRule.USER, StandInDeviceRule.PASSWORD);
        try {
            Activity files = openHomeFiles();
            clickRow(files, 1);
            Activity player = AppStart.open(files, HSIJKAudioPlayerActivity.class);
            player.findViewById(R.id.cast).performClick();
            final RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
            // The dialog's RecyclerView gets no layout of its own in the test, so each check
            // measures and lays it out before reading its row texts.
            StandInRun.waitFor("the HDMI row", new StandInRun.Condition() {
                public boolean met() {
                    devices.measure(0, 0);
                    devices.layout(0, 0, 720, 400);
                    return StandInRun.texts(devices).contains("HDMI");
                }
            });
            devices.getChildAt(0).performClick();
            final Activity cast = AppStart.open(player, HSScreencastHdmiAudioActivity.class);

            // the screen shows the position the TV reports and the song's length
            final TextView played = cast.findViewById(R.id.tv_play_time);
            StandInRun.waitFor("the TV's position", new StandInRun.Condition() {
                public boolean met() {
                    return played.getText().toString().matches("00:0[1-9]");
                }
            });
            assertEquals("01:35", ((TextView) cast.findViewById(R.id.tv_total_time)).getText().toString());

            // paused: the TV holds its place
            cast.findViewById(R.id.iv_playPause).performClick();
            StandInRun.waitFor("the play button", new StandInRun.Condition() {
                public boolean met() {
                    return shadowOf(((ImageView) cast.findViewById(R.id.iv_playPause)).getDrawable())
                            .getCreatedFromResId() == R.mipmap.play_big;
                }
            });
            // The progress the device reports for the app's resid; while paused, it must be
            // unchanged 1.5 s later.
            long at = tv().getLong("progress");
            Thread.sleep(1500);
            assertEquals(at, tv().getLong("progress"));

            // dragged to the middle (00:47): the TV plays on from there
            SeekBar bar = cast.findViewById(R.id.sb_play_progress);
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            // Calls the listener as a drag would; the comment above names the middle 00:47, and
            // the wait accepts 00:48 or 00:49, since playback runs on after the seek.
            bar.setProgress(50);
            drag.onStopTrackingTouch(bar);
            StandInRun.waitFor("the TV's position after the seek", new StandInRun.Condition() {
                public boolean met() {
                    return played.getText().toString().matches("00:4[89]");
                }
            });
            AppStart.screenshot(cast, "hdmi_audio.png");

            // the user ends the cast: the TV stops it
            cast.findViewById(R.id.btn_exit).performClick();
            // The exit finishes the screen at once; the TV's end shows only later in the code that
            // tv() returns, which is compared with -4002 as the device answers it.
            assertTrue(cast.isFinishing());
            StandInRun.waitFor("the TV to end the cast", new StandInRun.Condition() {
                public boolean met() throws Exception {
                    return tv().getInt("code") == -4002;
                }
            });
        } finally {
            StandInRun.stop(h90);
        }
    }

    /**
     * The user drags the cast screen's bar to the middle; the TV answers that seek only after a position
     * check has answered, so the screen sees a check while the seek is pending. The TV plays on from there
     * (the place shown, and no seek back to the old place).
     */
    private void dragToTheMiddle(Activity cast, String middle, TextView played) throws Exception {
        SeekBar bar = cast.findViewById(R.id.sb_play_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        tv.calls.clear();
        // Drives the bar's listener directly as a drag would, start, move to 50, stop, so the
        // screen sends its Seek.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(50);
        drag.onStopTrackingTouch(bar);
        // Builds a pattern that accepts the middle or a few seconds past it: 00:00:47 gives
        // 00:00:4[7-9], and 00:01:00 gives 00:01:0[0-9].
        String at = middle.substring(0, 7) + "[" + middle.charAt(7) + "-9]";
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (!played.getText().toString().matches(at) && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        // Keeps idling for 1.5 s after the target shows, so a late seek back to the old place
        // would be logged and a stale position would reach the screen.
        for (long checks = System.currentTimeMillis() + 1500; System.currentTimeMillis() < checks; ) {
            AppStart.idle(50); // three more checks, and any seek they send
        }
        assertTrue(played.getText().toString(), played.getText().toString().matches(at));
        for (String call : tv.calls) {
            // Every Seek the TV saw must target the middle; the Renderer logs a seek with its
            // Target, so for the song only Seek 00:00:47 passes.
            assertTrue(tv.calls.toString(), !call.startsWith("Seek") || call.equals("Seek " + middle));
        }
        assertTrue(tv.calls.toString(), tv.calls.contains("Seek " + middle));
    }

    /** What the TV on the HDMI port reports of the cast the app started (the app's progress poll). */
    private static JSONObject tv() throws Exception {
        // Asks the device's HTTP gateway for get_progress of the resid that
        // H90ProcessUpdateManager holds; the callers read its progress and code fields.
        return (JSONObject) StandInClient.call(HSDeviceManager.getInstance().getSaveGateWay(
                HSDeviceManager.SaveGatewayType.HTTP) + "/rest/1.0/hdmi", "get_progress", null,
                "resid", String.valueOf(H90ProcessUpdateManager.getInstance().getResId()));
    }

    /** Logs in from the start and opens All files on the user's home. */
    private Activity openHomeFiles() throws Exception {
        Activity main = device.logIn();
        // One deadline covers every loop of this method, each waiting for the next part of the
        // screen to fill.
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (main.findViewById(R.id.ll_all) == null && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        main.findViewById(R.id.ll_all).performClick();
        Activity all = AppStart.open(main, HSAllActivity.class);
        ListView disks = all.findViewById(R.id.diskList);
        while (disks.getChildCount() == 0 && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        disks.performItemClick(disks.getChildAt(0), 0, 0);
        RecyclerView list = null;
        while ((list == null || list.getChildCount() < 2) && System.currentTimeMillis() < end) {
            AppStart.idle(50);
            // Looked up again on every round, since the file list may not be there until the disk
            // opens; at least two rows are needed before going on.
            list = all.findViewById(R.id.recyclerView);
        }
        AppStart.idle(300);
        return all;
    }

    private static void clickRow(Activity files, int row) {
        RecyclerView list = files.findViewById(R.id.recyclerView);
        // Clicks the row's view as it is laid out now, so the row must be on screen; getChildAt
        // gives null for an index past the rows shown.
        list.getChildAt(row).performClick();
    }

    /** The TV answers the search on the Wi-Fi; the user picks it in the cast list. */
    private void pickTheTv() throws Exception {
        // Idles 200 ms before adding the TV, so the dialog opened by the cast tap is in place to
        // list it.
        AppStart.idle(200);
        ClingManager.getInstance().getRegistry().addDevice(tv.device);
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView devices = list.findViewById(R.id.recycler_view);
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (devices.getChildCount() == 0 && System.currentTimeMillis() < end) {
            AppStart.idle(50);
            devices.measure(0, 0);
            // Measure and layout are repeated because the dialog's list is not laid out by itself
            // in the test; without them it would report no children.
            devices.layout(0, 0, 720, 400);
        }
        assertEquals("Living room TV", ((TextView) devices.getChildAt(0).findViewById(R.id.tvDeviceName))
                .getText().toString());
        devices.getChildAt(0).performClick();
    }

    private static void bindsAsAndroid(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Maps an intent for the service to the binder of a service that Robolectric creates, so
        // the app's bindService for that class gets a working binder.
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                Robolectric.setupService(type).onBind(intent));
    }

    /**
     * A TV on the Wi-Fi that renders what it is sent: it fetches the address it is given (failing as a
     * renderer does when it can't), plays it, reports its position and sends its state as events. As one
     * on a home network, it answers a position check after 100 ms, and a seek once it has buffered at the
     * new place: after the next position check has answered, then 100 ms.
     */
    static final class Renderer implements ActionExecutor {

        /**
         * A thread-safe list, since Cling runs execute on its own threads while the test reads and
         * clears it.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * The AVTransport service both routes actions to execute and fires the LastChange events
         * that state() builds.
         */
        final LocalService avTransport = new LocalService(new UDAServiceType("AVTransport"), this);
        final LocalDevice device = new LocalDevice(new DeviceIdentity("uuid:living-room-tv"),
                new DeviceDetails("Living room TV"), avTransport,
                new LocalService(new UDAServiceType("RenderingControl"), this));
        private volatile String uri;
        private volatile long lengthMs;
        /**
         * The position is positionMs, plus the time since playingSince while playing; playingSince
         * is -1 when stopped or paused.
         */
        private volatile long positionMs;
        private volatile long playingSince = -1;
        volatile String fraction = "";
        /**
         * Counts answered position checks; a Seek waits for this count to move.
         */
        private final AtomicInteger checks = new AtomicInteger();

        @Override
        public void execute(ActionInvocation call) {
            String action = call.getAction().getName();
            // CurrentURI is set only for SetAVTransportURI; for other actions the input is null,
            // so address is the string null.
            String address = String.valueOf(call.getInput("CurrentURI"));
            // Logged before the action runs, so a failing call still appears; the address keeps
            // only what follows its last %2F, so an address ending in %2Fsong.mp3 logs
            // SetAVTransportURI song.mp3.
            calls.add("SetAVTransportURI".equals(action) ? action + " " + address.substring(address.lastIndexOf("%2F") + 3)
                    : "Seek".equals(action) ? action + " " + call.getInput("Target") : action);
            try {
                switch (action) {
                    case "SetAVTransportURI":
                        // The length in ms comes from the fetched byte count: 1520000 bytes times
                        // 1000 over 16000 gives 95000 ms.
                        lengthMs = fetch(address) * 1000 / BYTES_PER_SECOND;
                        uri = address;
                        positionMs = 0;
                        playingSince = -1;
                        break;
                    case "Play":
                        // Play before any address fails with 701, which Cling returns to the app
                        // as the action's failure.
                        if (uri == null) {
                            throw new ActionException(701, "Transition not available");
                        }
                        playingSince = System.currentTimeMillis();
                        state("PLAYING");
                        break;
                    case "Seek":
                        positionMs = time(String.valueOf(call.getInput("Target")));
                        // A seek keeps the paused or playing state; if playing, the clock restarts
                        // at the target.
                        playingSince = playingSince < 0 ? -1 : System.currentTimeMillis();
                        int seen = checks.get();
                        long end = System.currentTimeMillis() + 3000;
                        // Blocks up to 3 s until a position check answers after the seek arrived,
                        // then 100 ms more, so the app sees a check while its seek is pending.
                        while (checks.get() == seen && System.currentTimeMillis() < end) {
                            sleep(10);
                        }
                        sleep(100);
                        break;
                    case "GetPositionInfo":
                        // Each check answers after 100 ms with the length and the current
                        // position, and only then counts for a waiting Seek.
                        sleep(100);
                        call.setOutput("TrackDuration", clock(lengthMs));
                        call.setOutput("RelTime", clock(position()));
                        checks.incrementAndGet();
                        break;
                    case "Stop":
                        positionMs = 0;
                        playingSince = -1;
                        state("STOPPED");
                        break;
                    default:
                        // Any other action, such as a RenderingControl call, fails with 401.
                        throw new ActionException(401, "Invalid Action");
                }
            } catch (ActionException e) {
                call.setFailure(e);
            }
        }

        void pauseByItsRemote() {
            positionMs = position();
            playingSince = -1;
            state("PAUSED_PLAYBACK");
        }

        private long position() {
            // While playing, positionMs 47000 with 3000 ms since playingSince gives 50000.
            return playingSince < 0 ? positionMs : positionMs + System.currentTimeMillis() - playingSince;
        }

        private void state(String state) {
            // LastChange carries the transport state in the AVTransport event XML for instance 0.
            avTransport.fireEvent("LastChange", "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\">"
                    + "<InstanceID val=\"0\"><TransportState val=\"" + state + "\"/></InstanceID></Event>");
        }

        private static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller's thread still sees it.
                Thread.currentThread().interrupt();
            }
        }

        private static long fetch(String address) throws ActionException {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                // A non-200 answer, or any IOException below, becomes 716, the failure a renderer
                // reports for a resource it cannot fetch.
                if (connection.getResponseCode() != 200) {
                    throw new ActionException(716, "Resource not found");
                }
                long length = 0;
                try (InputStream in = connection.getInputStream()) {
                    // Counts the bytes by reading to the end; the content itself is not kept.
                    for (int n = in.read(new byte[8192]); n >= 0; n = in.read(new byte[8192])) {
                        length += n;
                    }
                }
                return length;
            } catch (java.io.IOException e) {
                throw new ActionException(716, "Resource not found: " + e);
            }
        }

        private String clock(long ms) {
            long s = ms / 1000;
            // Formats H:MM:SS plus the current fraction: 95000 ms gives 0:01:35, or 0:01:35.500
            // with fraction .500.
            return String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) + fraction;
        }

        private static long time(String clock) {
            String[] parts = clock.split(":");
            // Hours, minutes and seconds to ms: 0:00:47 gives 47000.
            return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2])) * 1000;
        }
    }
}

package com.jalvora.histor.filesmodel.h100i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.AlbumOperateBean;
import com.jalvora.histor.bean.h100.FirstClassAlbumListBean;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSImageInfoBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalData;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDataListener;
import com.jalvora.histor.filesmodel.h100i.local.category.HSListBean;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocBean;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.h100.newVideo.videolist.VideoActivity;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.StandInClient;
import com.jalvora.histor.ui.activities.HSAddImageActivity;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.activities.HSNewImageDetailActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.video.NewSubtitleLoader;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The H-home's Photo, Video, Music and Document tiles list the files put in the device's folder by
 * their type, a picture's details show in its viewer; a custom album holds the pictures added to it; a video's subtitles and a picture's
 * size are read from the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MediaTabsTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();
    private File home;

    @Before
    public void setUp() throws Exception {
        home = new File(device.disk(), "Users/admin");
        new File(home, "Pictures").mkdirs();
        // A 40 by 30 PNG and a 20 by 10 JPEG, so the size read later can be checked.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(home, "Pictures/beach.png"));
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", new File(home, "Pictures/cat.jpg"));
        // 95 and 30 seconds long.
        Files.write(new File(home, "clip.mp4").toPath(), mp4(95));
        Files.write(new File(home, "old.mp4").toPath(), mp4(30));
        // old.mp4 is dated in an earlier year, so the this-year filter below leaves it out.
        new File(home, "old.mp4").setLastModified(new GregorianCalendar(2019, 5, 1).getTimeInMillis());
        Files.write(new File(home, "song.mp3").toPath(), new byte[3000]);
        Files.write(new File(home, "notes.pdf").toPath(), new byte[400]);
    }

    @Test
    public void eachTabListsTheFilesOfItsType() throws Exception {
        MainActivity main = device.logIn();

        main.findViewById(R.id.ll_pic).performClick();
        Activity photos = AppStart.open(main, HSImageCategoryActivity.class);
        awaitListed("beach.png", "cat.jpg");
        AppStart.screenshot(photos, "photos.png");

        // a picture opens in the viewer, whose details show its size, dimensions, date and path readably
        RecyclerView grid = photos.findViewById(R.id.rv_h100_image);
        // Skips children without an image view, so that the first picture cell is clicked.
        int first = 0;
        while (grid.getChildAt(first).findViewById(R.id.iv_image) == null) {
            first++;
        }
        grid.getChildAt(first).performClick();
        Activity viewer = AppStart.open(photos, HSNewImageDetailActivity.class);
        viewer.findViewById(R.id.imgInfor).performClick();
        final ViewGroup pages = viewer.findViewById(R.id.image_pager);
        final View[] details = new View[1];
        // Waits for a viewer page whose length row is shown with text, and keeps that page's
        // content view.
        StandInRun.waitFor("the picture's details", new StandInRun.Condition() {
            public boolean met() {
                for (int i = 0; i < pages.getChildCount(); i++) {
                    TextView size = pages.getChildAt(i).findViewById(R.id.length);
                    if (size.isShown() && size.getText().length() > 0) {
                        details[0] = pages.getChildAt(i).findViewById(R.id.sl_Content);
                    }
                }
                return details[0] != null;
            }
        });
        AppStart.idle(400);
        AppStart.screenshot(viewer, "picture_details.png");
        for (int id : new int[]{R.id.length, R.id.size, R.id.mTime, R.id.path}) {
            TextView row = details[0].findViewById(id);
            int color = row.getCurrentTextColor();
            // Light text means red, green and blue summing above 600: white gives 765 and mid grey
            // 384.
            assertTrue("detail shown in light text: " + row.getText(), row.isShown() && row.getText().length() > 0
                    && Color.red(color) + Color.green(color) + Color.blue(color) > 600);
        }
        // a new album: its photo picker opens on the user's pictures
        ((ViewPager) photos.findViewById(R.id.view_pager)).setCurrentItem(1);
        photos.findViewById(R.id.more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_create).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edit)).setText("Trip");
        name.findViewById(R.id.positiveButton).performClick();
        Activity picker = AppStart.open(photos, HSAddImageActivity.class);
        // The picker lists the same two pictures.
        awaitListed("beach.png", "cat.jpg");
        AppStart.screenshot(picker, "album_picker.png");
        picker.finish();

        // Tiles and file names are parallel arrays indexed by i; the video tile lists both videos
        // instead.
        int[] tiles = {R.id.ll_music, R.id.ll_doc, R.id.ll_video};
        String[] files = {"song.mp3", "notes.pdf", "clip.mp4"};
        Activity tab = null;
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            tab = AppStart.open(main, tiles[i] == R.id.ll_video ? VideoActivity.class : HSFileActivity.class);
            awaitListed(tiles[i] == R.id.ll_video ? new String[]{"clip.mp4", "old.mp4"} : new String[]{files[i]});
            // Named after the expected file, for example song.mp3.png.
            AppStart.screenshot(tab, files[i] + ".png");
        }

        // the Video tab's filter for this year lists this year's videos, each with its length
        tab.findViewById(R.id.tv_filter).performClick();
        RecyclerView years = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_year);
        // The popup's year list is measured and laid out by hand so that its children exist to be
        // read.
        years.measure(0, 0);
        years.layout(0, 0, 720, 60);
        // The second child holds the current year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), ((TextView) years.getChildAt(1)).getText());
        years.getChildAt(1).performClick();
        final View videos = tab.getWindow().getDecorView();
        StandInRun.waitFor("this year's videos", new StandInRun.Condition() {
            public boolean met() {
                // Waits until clip is shown and old is not, so the filter has been applied.
                return StandInRun.texts(videos).contains("clip") && !StandInRun.texts(videos).contains("old");
            }
        });
        AppStart.screenshot(tab, "videos_this_year.png");
        // 95 seconds show as 01:35.
        assertTrue(StandInRun.texts(videos).toString(), StandInRun.texts(videos).contains("01:35"));
    }

    @Test
    public void aCustomAlbumHoldsThePicturesAddedToIt() throws Exception {
        String gateway = StandInClient.logIn(device.device());
        // create_custom_album answers with the new album's id.
        String albumId = ((JSONObject) StandInClient.call(gateway + "/rest/1.1/album", "create_custom_album", null,
                "album_name", "Trip")).getString("album_id");
        AlbumOperateBean add = new AlbumOperateBean();
        AlbumOperateBean.PathListBean picture = new AlbumOperateBean.PathListBean();
        // The device path is URL-encoded before it goes into the JSON body.
        picture.setPath(URLEncoder.encode("/drives/disk_a1/Users/admin/Pictures/cat.jpg", "UTF-8"));
        add.getPath_list().add(picture);
        StandInClient.call(gateway + "/rest/1.1/album", "insert_into_album", new Gson().toJson(add), "album_id", albumId);

        FirstClassAlbumListBean.AllAlbumListBean album = new Gson().fromJson(StandInClient.call(gateway + "/rest/1.1/album",
                "get_all_album_list", null).toString(), FirstClassAlbumListBean.class).getAll_album_list().get(0);
        assertEquals("Trip", album.getName());
        assertEquals("custom", album.getType());
        // Counts come back as strings.
        assertEquals("1", album.getCount());
        // The cover path comes without the leading /drives/.
        assertEquals("disk_a1/Users/admin/Pictures/cat.jpg", album.getPic_url_list().get(0).getPic_url());

        // the album's index, as the album screen reads it
        final AtomicReference<Boolean> framed = new AtomicReference<>();
        // The handler only records success; the items are read from the frame afterwards.
        HSH100IGetFrame frame = new HSH100IGetFrame(HSApplication.getInstance(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HSH100IGetFrame.H100I_GET_FRAME_SUCCESS) {
                    framed.set(true);
                }
            }
        }, false);
        frame.setParam("SD0000001", 0, albumId, -1);
        frame.queryFrame(HSFileManager.FileTypeFilter.H_ALBUM);
        StandInClient.await(framed);
        // The album's index lists the one picture.
        assertEquals(1, frame.getItems().size());

        StandInClient.call(gateway + "/rest/1.1/album", "remove_from_album", new Gson().toJson(add), "album_id", albumId);
        album = new Gson().fromJson(StandInClient.call(gateway + "/rest/1.1/album", "get_all_album_list", null).toString(),
                FirstClassAlbumListBean.class).getAll_album_list().get(0);
        assertEquals("0", album.getCount());
        // An empty album reports a count of 0 and the cover default.
        assertEquals("default", album.getPic_url_list().get(0).getPic_url());
    }

    @Test
    public void aVideosSubtitlesAndAPicturesSizeAreRead() throws Exception {
        String gateway = StandInClient.logIn(device.device());
        // A subtitle next to clip.mp4 with the same base name.
        Files.write(new File(home, "clip.srt").toPath(), "1".getBytes());
        final AtomicReference<List<HSFileItem>> subtitles = new AtomicReference<>();
        // Given the video's download URL; the callback copies the list it receives.
        NewSubtitleLoader.getInstance().getAllSubtitle(new NewSubtitleLoader.ISubtitleLoader() {
            @Override
            public void getAllSubtitle(ArrayList<HSFileItem> subtitle, boolean hasResult) {
                subtitles.set(new ArrayList<>(subtitle));
            }

            @Override
            public void onSubtitleDownLoadSuc(String filePath, int i) {
            }

            @Override
            public void onSubtitleDownLoadFailed(String filePath) {
            }
        }, gateway + "/rest/1.0/file?action=download&path=" + URLEncoder.encode("/drives/disk_a1/Users/admin/clip.mp4", "UTF-8"));
        assertEquals("/drives/disk_a1/Users/admin/clip.srt", StandInClient.await(subtitles).get(0).getFilePath());

        HSImageInfoBean info = new Gson().fromJson(StandInClient.call(gateway + "/rest/1.1/file", "get_picture_information",
                null, "path", URLEncoder.encode("/drives/disk_a1/Users/admin/Pictures/beach.png", "UTF-8")).toString(),
                HSImageInfoBean.class);
        // Width and length of beach.png, 40 by 30.
        assertEquals("40*30", info.getWidth() + "*" + info.getLength());
    }

    @Test
    public void subtitlesOfOneNameInTwoFoldersAreEachReadFromTheirOwnFolder() throws Exception {
        StandInClient.logIn(device.device());
        for (String folder : new String[]{"a", "b"}) {
            new File(home, folder).mkdirs();
            // Each clip.srt holds the name of its own folder.
            Files.write(new File(home, folder + "/clip.srt").toPath(), folder.getBytes());
            HSFileItem subtitle = new HSFileItem();
            subtitle.setFilePath("/drives/disk_a1/Users/admin/" + folder + "/clip.srt");
            subtitle.setFileName("clip.srt");
            final AtomicReference<String> loaded = new AtomicReference<>();
            NewSubtitleLoader.getInstance().loadSubtitle(new NewSubtitleLoader.ISubtitleLoader() {
                @Override
                public void getAllSubtitle(ArrayList<HSFileItem> subtitle, boolean hasResult) {
                }

                @Override
                public void onSubtitleDownLoadSuc(String filePath, int i) {
                    loaded.set(filePath);
                }

                @Override
                public void onSubtitleDownLoadFailed(String filePath) {
                    loaded.set("failed: " + filePath);
                }
            }, subtitle, 0);
            // The loaded copy's text is its folder's name, so the same-named file from the other
            // folder was not reused.
            assertEquals(folder, new String(Files.readAllBytes(new File(StandInClient.await(loaded)).toPath())));
        }
    }

    @Test
    public void aVideoDayIsAskedForWithoutHoldingTheAskingThreadAndAnExpiredTokenHoldsNoConnection() throws Exception {
        StandInClient.logIn(device.device());
        final HSApplication app = HSApplication.getInstance();
        final HSFileItemForOperation day = new HSFileItemForOperation();
        // The day of clip.mp4's modification as a yyyyMMdd number, with a count of one video.
        day.setDate(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(new File(home, "clip.mp4").lastModified()))));
        day.setCount(1);
        final AtomicReference<List<HSFileItem>> videos = new AtomicReference<>();
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                if (msg.what == HSH100IQueryData.H100I_QUERY_DATA_SUCCESS && msg.obj != null) {
                    videos.set((List<HSFileItem>) msg.obj);
                }
            }
        };
        // five times the device no longer knows the token and the kept password was changed, then logged in again
        String code = SharedPreferencesUtil.getH100Param(app, "h100AccessToken", "");
        SharedPreferencesUtil.setH100Param(app, "h100AccessToken", "expired");
        HSDeviceBean bean = HSDeviceInfo.getDevice("SD0000001");
        // With the stored password changed, the login again also fails.
        bean.setPassword(AESEncryptor.encrypt(FileConstants.H100_SEED, "changed"));
        HSDeviceInfo.updateDevice(bean);
        // Six rounds, i from 0 to 5: five with the expired token and the last with the working one
        // restored.
        for (int i = 0; i <= 5; i++) {
            if (i == 5) {
                SharedPreferencesUtil.setH100Param(app, "h100AccessToken", code);
            }
            // asked for from a worker thread, as the Video tab asks
            Thread asker = new Thread(new Runnable() {
                @Override
                public void run() {
                    HSH100IQueryData query = new HSH100IQueryData(app, handler, day, day);
                    query.setParam(HSModeType.TimeMode.getModeType());
                    query.queryData(HSFileManager.FileTypeFilter.H_VIDEO, "0000");
                }
            });
            asker.start();
            // Each asking thread must end within 5000 ms.
            asker.join(5000);
            assertFalse("the asking thread is still held", asker.isAlive());
        }
        // The round with the working token delivers the day's video.
        assertEquals("clip.mp4", StandInClient.await(videos).get(0).getFileName());
    }

    @Test
    public void aLoadedDayAskedForAgainFetchesTheUnloadedDayBeforeIt() {
        // four days of two photos each, as the Photo tab indexes them; only day 2 is loaded
        List<HSFileItemForOperation> items = new ArrayList<>();
        ArrayList<HSFrameListBean> days = new ArrayList<>();
        for (int day = 0; day < 4; day++) {
            HSFrameListBean frame = new HSFrameListBean();
            frame.setDate(20200101 + day);
            frame.setCount(2);
            // Day d covers items 2d and 2d+1, so day 2 starts at item 4.
            frame.setStartIndex(2 * day);
            frame.setRequested(day == 2);
            days.add(frame);
            for (int j = 0; j < 2; j++) {
                HSFileItemForOperation item = new HSFileItemForOperation();
                item.setDate(20200101 + day);
                item.setFrameListIndex(day);
                items.add(item);
            }
        }
        // Position 4 is the first item of the loaded day 2; the range comes back as day 1, the
        // unloaded day before it.
        HSReqLocBean range = new HSReqLocCalculator(items, days, HSModeType.TimeMode.getModeType()).calcRequestLocation(4);
        // the day before the loaded one is fetched whole
        assertEquals(1, range.getStartItem().getFrameListIndex());
        assertEquals(1, range.getEndItem().getFrameListIndex());
        // The fetched day is marked as requested.
        assertTrue(days.get(1).isRequested());
    }

    @Test
    public void aViewWhoseOnlyCachedPageIsReadReportsTheLocalLoadFinished() throws Exception {
        // one day of one picture, its single page cached as the Photo tab caches it
        HSDeviceInfo.CURRENT_SN = "SD0000001";
        HSListBean page = new HSListBean();
        page.setSn("SD0000001");
        page.setType(0);
        page.setMode(HSModeType.TimeMode.getModeType());
        page.setAlbumId("0000");
        page.setDataLoaded(1);
        // One picture entry for day 20200101, matching the day and the item below.
        page.setContent("{\"l\":[{\"p\":\"disk_a1/Users/admin/Pictures/cat.jpg\",\"s\":1577836800,\"d\":20200101,\"q\":400}]}");
        HSCategoryLocalDao.getInstance().saveList(page);
        HSFrameListBean day = new HSFrameListBean();
        day.setDate(20200101);
        day.setCount(1);
        ArrayList<HSFrameListBean> days = new ArrayList<>(Collections.singletonList(day));
        HSFileItemForOperation item = new HSFileItemForOperation();
        item.setDate(20200101);
        final AtomicReference<String> outcome = new AtomicReference<>();
        // The listener is registered before start; onFinish must be reported even though the only
        // cached page is already read.
        new HSCategoryLocalData(HSApplication.getInstance(), new ArrayList<>(Collections.singletonList(item)), days)
                .setParams(0, HSModeType.TimeMode.getModeType(), "0000").register(new HSCategoryLocalDataListener("test") {
                    @Override
                    public void onProgress(int start, int end) {
                    }

                    @Override
                    public void onFinish() {
                        outcome.set("finished");
                    }

                    @Override
                    public void onFailed() {
                        outcome.set("failed");
                    }
                }).start();
        assertEquals("finished", StandInClient.await(outcome));
        // The item is filled from the cached entry, its name being the last part of the path.
        assertEquals("cat.jpg", item.getFileItem().getFileName());
    }

    /** An MP4 as far as its length goes: a moov box with its mvhd (time scale 1000). */
    private static byte[] mp4(int seconds) {
        // 36 bytes: a moov box of 36 holding an mvhd of 28 with version and flags, two times, a
        // time scale of 1000 and a duration of seconds*1000, so 95 gives 95000 units, which is 95
        // seconds.
        return ByteBuffer.allocate(36).putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).array();
    }

    /** Waits until the tab shown last has listed exactly these files. */
    private static void awaitListed(String... names) throws Exception {
        List<String> listed = new ArrayList<>();
        // Polls until AppStart.WAIT_MS has passed, letting the app run for 50 ms each round.
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (System.currentTimeMillis() < end) {
            AppStart.idle(50);
            listed.clear();
            List<HSFileItemForOperation> items = HSApplication.getInstance().getAllItemForOperations();
            // A null item list counts as empty, and items without a file item are skipped.
            for (HSFileItemForOperation item : items == null ? new ArrayList<HSFileItemForOperation>() : items) {
                if (item.getFileItem() != null) {
                    listed.add(item.getFileItem().getFileName());
                }
            }
            // The listing is sorted, so names must be passed in sorted order: beach.png, cat.jpg
            // passes, while cat.jpg, beach.png would fail the final assert.
            Collections.sort(listed);
            // Stops as soon as the listing has the same size and all the names.
            if (listed.size() == names.length && listed.containsAll(Arrays.asList(names))) {
                break;
            }
        }
        // On timeout this fails and shows the last listing.
        assertEquals(Arrays.asList(names), listed);
    }
}

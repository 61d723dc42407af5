/*
 * Three tests run against the device rule. The first walks the whole flow through real screens: it
 * installs the plug-in, opens the album and creates a baby through the info screen, pausing and
 * resuming the album activity's controller by hand and handing it the result. It then adds a
 * picture and checks day grouping, the collapsing header, drag selection, a background photo
 * request and the photo's removal. The second swaps HSH100OKHttp's client for one that fails the
 * second insert page and checks that no success toast shows. The third uploads an icon to album
 * "999" and waits for onFail. The checks read shared state from the HSApplication singleton.
 */
package com.jalvora.histor.h100.babyAlbum.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.babyalbum.BabyInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.HSBabyInfoApi;
import com.jalvora.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.jalvora.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.jalvora.histor.h100.smartlife.PluginsTest;
import com.jalvora.histor.h100.smartlife.plugins.HSPluginsActivity;
import com.jalvora.histor.interfaces.Callback;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.babyalbum.HSBabyInformationActivity;
import com.jalvora.histor.utils.StringDeviceUitl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The baby album plug-in from the launcher: installed from the plug-in list, opened from its home cell,
 * a baby's album created on the name and birth date typed, then a picture of the user's files added
 * from the device's photos; the album shows the baby's header above its photos, grouped by day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class BabyAlbumTest {

    /**
     * Set up before and torn down after each test; put returns the File the device serves under
     * the given path, and logIn returns the home activity.
     */
    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void anAlbumCreatedFromTheHomeShowsTheBabyAndThePhotoAdded() throws Exception {
        // ImageIO writes a real 40×30 PNG into that file, so the device has an actual image to
        // list among its photos.
        File picture = device.put("Pictures/mia.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        MainActivity main = device.logIn();
        // tv_add on the home leads to the plug-in list, which AppStart.open then brings up as an
        // activity.
        main.findViewById(R.id.tv_add).performClick();
        Activity plugins = AppStart.open(main, HSPluginsActivity.class);
        final RecyclerView rows = plugins.findViewById(R.id.rv_plugins_list);
        final String baby = main.getString(R.string.plugin_baby_album);
        // Plug-in rows load asynchronously, so the cell is looked up by its label, taken from the
        // app's string resource, until PluginsTest.cell finds it.
        StandInRun.waitFor("the baby album plug-in offered", new StandInRun.Condition() {
            public boolean met() {
                return PluginsTest.cell(rows, baby) != null;
            }
        });
        // btn_operate installs the plug-in; its cell then appears in the home's smart_life grid,
        // which the next wait checks.
        PluginsTest.cell(rows, baby).findViewById(R.id.btn_operate).performClick();
        final RecyclerView cells = main.findViewById(R.id.smart_life);
        StandInRun.waitFor("the plug-in on the home", new StandInRun.Condition() {
            public boolean met() {
                return PluginsTest.cell(cells, baby) != null;
            }
        });
        PluginsTest.cell(cells, baby).performClick();
        final Activity album = AppStart.open(main, BabyAlbumMainActivity.class);
        // With no album yet the screen shows remind_create_operate; waiting for it to be shown
        // confirms the album list has loaded empty.
        StandInRun.waitFor("the prompt to create an album", new StandInRun.Condition() {
            public boolean met() {
                return album.findViewById(R.id.remind_create_operate).isShown();
            }
        });

        album.findViewById(R.id.remind_create_operate).performClick();
        // The started intent is kept so the result from the info screen can be delivered back
        // against it later.
        Intent create = shadowOf(album).peekNextStartedActivityForResult().intent;
        // the album screen pauses under the one it starts, and gets its result as it comes back
        ActivityController<?> albumScreen = ReflectionHelpers.getField(shadowOf(album), "controller");
        // The controller is taken from the album's shadow so that screen can be paused while the
        // info screen runs and resumed only after its result arrives.
        albumScreen.pause();
        HSBabyInformationActivity info = (HSBabyInformationActivity) AppStart.open(album, HSBabyInformationActivity.class);
        ((EditText) info.findViewById(R.id.etNickName)).setText("Mia");
        info.findViewById(R.id.rlBirthdate).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2023, 2, 7);
        // The picker was set to (2023, 2, 7); DatePicker months are zero-based, so confirming
        // picks 7 March 2023.
        date.findViewById(R.id.tvConfirm).performClick();
        info.findViewById(R.id.base_act_right_btn).performClick();
        StandInRun.waitFor("the album created", new StandInRun.Condition() {
            public boolean met() {
                return info.isFinishing();
            }
        });
        // The finished info screen's result code and intent go to the album as its activity result
        // before it resumes, the order Android uses, so the album reloads with the new baby.
        shadowOf(album).receiveResult(create, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        albumScreen.resume();
        StandInRun.waitFor("the album's header", new StandInRun.Condition() {
            public boolean met() {
                return album.findViewById(R.id.baby_name).isShown();
            }
        });
        assertEquals("Mia", ((TextView) album.findViewById(R.id.baby_name)).getText().toString());

        // the + button offers the device's photos; the user's picture is chosen and added
        album.findViewById(R.id.floating_upload_img).performClick();
        ArrayList<View> offered = new ArrayList<>();
        // The chooser row is found by its text, resolved by getStringByDevice with -1, and the
        // first view carrying that text is clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(offered,
                StringDeviceUitl.getStringByDevice(R.string.h100_album, -1), View.FIND_VIEWS_WITH_TEXT);
        offered.get(0).performClick();
        Activity photos = AppStart.open(album, HSImageCategoryActivity.class);
        final RecyclerView grid = photos.findViewById(R.id.rv_h100_image);
        StandInRun.waitFor("the device's photos", new StandInRun.Condition() {
            public boolean met() {
                // The adapter count and the laid-out children must both be 2, so the child at
                // index 1 exists and is bound before it is clicked.
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2;
            }
        });
        grid.getChildAt(1).performClick();
        albumScreen.pause();
        // tv_add_baby_photo adds the selection and finishes the chooser at once, as the assertion
        // shows; the album is paused around it as on a real return.
        photos.findViewById(R.id.tv_add_baby_photo).performClick();
        assertTrue(photos.isFinishing());
        albumScreen.resume();
        final RecyclerView days = album.findViewById(R.id.recyclerview);
        StandInRun.waitFor("the photo in the album", new StandInRun.Condition() {
            public boolean met() {
                // Two rows, the day's header and the photo under it, show that the added picture
                // has been loaded.
                return days.isShown() && days.getChildCount() == 2;
            }
        });
        AppStart.screenshot(album, "baby-album.png");
        // the picture under the header of its day
        assertEquals(2, days.getAdapter().getItemCount());
        // The expected header is the file's modification time formatted as yyyy-MM-dd in the
        // default time zone, so a picture modified at 23:30 local time belongs to that local day.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(picture.lastModified()));
        assertTrue(StandInRun.texts(days.getChildAt(0)).contains(day));

        // scrolled up, the header collapses under the toolbar, whose title shows the name
        ((AppBarLayout) album.findViewById(R.id.app_bar_layout)).setExpanded(false, false);
        // setExpanded(false, false) collapses the app bar without animation; the wait passes once
        // tv_title's text turns black, and the name is checked after that.
        final TextView title = album.findViewById(R.id.tv_title);
        StandInRun.waitFor("the header collapsed", new StandInRun.Condition() {
            public boolean met() {
                return title.getCurrentTextColor() == album.getColor(R.color.black);
            }
        });
        assertEquals("Mia", title.getText().toString());

        // a drag selection over the day's header and its photo selects the photo alone
        int selected = HSApplication.getInstance().getmDataForOperation().getFileItems().size();
        ((BabyAlbumAdapter) days.getAdapter()).selectRangeChange(0, 1, true);
        // The range 0..1 covers the header row and the photo row, yet the selection grows by
        // exactly one, so the header adds no item; the earlier count is read first, so items
        // selected before do not matter.
        assertEquals(selected + 1, HSApplication.getInstance().getmDataForOperation().getFileItems().size());

        // the day's photos asked for off the main thread, as the browser's data manager does: the
        // request ends and lets its thread go
        final BabyAlbumBrowser browser = ((BabyAlbumFragment) ReflectionHelpers.getField(album, "fragment")).babyImageBrowser;
        // The album id and the first day item come from the HSApplication lists the album screen
        // filled; the same day item is passed as both arguments.
        final String albumId = HSApplication.getInstance().getBabyAlbumBeanList().get(0).getAlbumId();
        final HSFileItemForOperation dayItem = HSApplication.getInstance().getAllItemForOperations().get(0);
        // The request runs on its own thread, as the browser's data manager would run it; the wait
        // passes only once that thread has returned, so a request that never lets go fails on the
        // wait's limit.
        final Thread request = new Thread(new Runnable() {
            public void run() {
                browser.sendData(albumId, dayItem, dayItem);
            }
        });
        request.start();
        StandInRun.waitFor("the request's thread let go", new StandInRun.Condition() {
            public boolean met() {
                return !request.isAlive();
            }
        });

        // the photo selected is removed from the album, and the album stays
        final List<BabyAlbumBean> before = HSApplication.getInstance().getBabyAlbumBeanList();
        // Removing asks for confirmation in a dialog, and positiveButton confirms it.
        browser.removeSelectedPhotosFromCurrentBabyAlbum();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        StandInRun.waitFor("the albums listed again", new StandInRun.Condition() {
            public boolean met() {
                // The check is by identity: it passes once HSApplication holds a different list
                // object than the one read before the removal.
                return HSApplication.getInstance().getBabyAlbumBeanList() != before;
            }
        });
        List<BabyAlbumBean> after = HSApplication.getInstance().getBabyAlbumBeanList();
        // One album is left, still named Mia, and its count drops to 0 because its only photo was
        // removed.
        assertEquals(1, after.size());
        assertEquals("Mia", after.get(0).getName());
        assertEquals(0, after.get(0).getCount());
    }

    @Test
    public void photosWhoseMiddlePageFailsAreNotReportedAsAdded() throws Exception {
        final MainActivity main = device.logIn();
        final String[] albumId = new String[1];
        BabyInfo baby = new BabyInfo();
        baby.setName("Mia");
        // The new album's id comes back through onSuccess; it is held in a one-element array
        // because the anonymous callback can only capture effectively final locals.
        HSBabyInfoApi.getInstance().createShareAlbum(main, baby, new Callback() {
            public void onSuccess(Object id) {
                albumId[0] = (String) id;
            }

            public void onFail() {
            }
        });
        StandInRun.waitFor("the album created", new StandInRun.Condition() {
            public boolean met() {
                return albumId[0] != null;
            }
        });
        List<HSFileItemForOperation> photos = new ArrayList<>();
        // 120 items are made, each backed by a file put on the device, and they are sent as the
        // three pages the interceptor counts.
        for (int i = 0; i < 120; i++) {
            device.put("Pictures/p" + i + ".png");
            HSFileItem item = new HSFileItem();
            item.setFilePath("/drives/disk_a1/Users/admin/Pictures/p" + i + ".png");
            HSFileItemForOperation photo = new HSFileItemForOperation();
            photo.setFileItem(item);
            photos.add(photo);
        }
        // the Wi-Fi drops while the second of the three pages is sent
        final HSH100OKHttp http = HSH100OKHttp.getInstance();
        OkHttpClient client = ReflectionHelpers.getField(http, "client");
        final int[] pages = {0};
        // The client is replaced by a copy with an interceptor that counts only
        // insert_into_share_album calls; the second call throws IOException before reaching the
        // network, which is how OkHttp reports a dropped connection.
        ReflectionHelpers.setField(http, "client", client.newBuilder().addInterceptor(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                if ("insert_into_share_album".equals(chain.request().url().queryParameter("action"))
                        && ++pages[0] == 2) {
                    throw new IOException("network unreachable");
                }
                return chain.proceed(chain.request());
            }
        }).build());
        // The finally block puts the original client back even if the wait fails, because
        // HSH100OKHttp is a singleton that later tests reuse.
        try {
            // Clearing earlier toasts, such as those from logging in, means only this batch's
            // toasts are checked below.
            ShadowToast.reset();
            BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(main, photos, albumId[0]);
            StandInRun.waitFor("the three pages sent", new StandInRun.Condition() {
                public boolean met() {
                    // The wait needs three pages counted and the manager's isSending flag false,
                    // so the toast check runs only after the whole batch has ended.
                    return pages[0] == 3 && !(Boolean) ReflectionHelpers.getField(BabyUploadManager.getInstance(), "isSending");
                }
            });
        } finally {
            ReflectionHelpers.setField(http, "client", client);
        }
        assertFalse(ShadowToast.showedToast(main.getString(R.string.add_baby_photo_success)));
    }

    @Test
    public void anIconTheDeviceTakesWithoutAPathEndsTheUploadAsFailed() throws Exception {
        MainActivity main = device.logIn();
        final boolean[] failed = {false};
        // the album was deleted meanwhile, so the device answers with its error and no path
        HSBabyInfoApi.getInstance().uploadAlbumIcon(main, device.put("mia.jpg"), "999", new HSBabyInfoApi.uploadCallback() {
            public void onSuccess(String path) {
            }

            public void onFail() {
                failed[0] = true;
            }

            public void onUploading() {
            }
        });
        StandInRun.waitFor("the upload reported failed", new StandInRun.Condition() {
            public boolean met() {
                return failed[0];
            }
        });
    }
}

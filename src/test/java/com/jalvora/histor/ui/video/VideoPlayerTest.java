/*
 * Opens HSAPlayerActivity on a local video the way the phone-file browsers do: the file is
 * described by one HSFileItem in HSApplication's list, and the intent carries count, the position
 * in that list and R.string.local as device. ShadowMediaPlayer is told that the file's path has a
 * 4000 ms duration and no preparation delay, so the player can prepare it. The test then checks
 * the overlay title and controls, and that choosing a speed relabels the speed button.
 */
package com.jalvora.histor.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The video player, opened on a phone video the way the phone-file browsers open it (the list in
 * HSApplication, its position and the device in the intent).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class VideoPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPhoneVideoOpensAndPlaysUnderItsControls() throws Exception {
        // The 2048 bytes only give the file a size; playback is driven by the shadow's media info,
        // keyed by the same absolute path.
        File video = folder.newFile("holiday.mp4");
        Files.write(video.toPath(), new byte[2048]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        HSFileItem item = new HSFileItem();
        item.setFileName(video.getName());
        item.setFilePath(video.getAbsolutePath());
        item.setExtraName("mp4");
        item.setFileSize(video.length());
        List<HSFileItem> list = new ArrayList<>();
        list.add(item);
        // The player reads its list from the application singleton, so the list must be set before
        // the activity is built; position 0 selects this item.
        HSApplication.getInstance().setFileItemList(list);

        HSAPlayerActivity player = Robolectric.buildActivity(HSAPlayerActivity.class,
                new Intent(context, HSAPlayerActivity.class).putExtra("count", 1).putExtra("position", 0)
                        .putExtra("device", R.string.local)).setup().get();
        // Gives the player's posted work 500 ms to run before the screenshot and the checks.
        AppStart.idle(500);
        AppStart.screenshot(player, "video_player.png");

        assertFalse(player.isFinishing());
        assertEquals(video.getName(), ((TextView) player.findViewById(R.id.player_overlay_title)).getText().toString());
        assertTrue(player.findViewById(R.id.lottieAnimationView).isShown());
        assertTrue(player.findViewById(R.id.player_overlay_seekbar).isShown());
        assertTrue(player.findViewById(R.id.switch_screen).isShown());

        // the speed panel holds one choice per speed, each tagged with its value
        player.findViewById(R.id.speed).performClick();
        AppStart.idle(0);
        // speed150 is looked up inside horizontal_speed, the panel the speed tap revealed, not in
        // the whole window.
        TextView fast = player.findViewById(R.id.horizontal_speed).findViewById(R.id.speed150);
        assertTrue(fast.isShown());
        fast.performClick();
        // After a choice, the speed button shows the text of the chosen item.
        assertEquals(fast.getText().toString(), ((TextView) player.findViewById(R.id.speed)).getText().toString());
    }
}

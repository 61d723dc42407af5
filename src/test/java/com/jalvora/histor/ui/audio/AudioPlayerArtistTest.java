/*
 * Plays two songs from the downloaded-files space and checks the artist shown for a tagged track
 * and for an untagged one. Files are written to HSApplication.OFFLINE_SPACE and given to the
 * MediaPlayer shadow. An artist is added to the MediaMetadataRetriever shadow for the tagged file
 * only. The player's service is hosted with Robolectric and bound through the application's
 * shadow, and the test then walks from the home to the list, the player, its next button, and back
 * to the home's now-playing button.
 */
package com.jalvora.histor.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.HSOfflineSpaceActivity;
import com.jalvora.histor.ui.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The music player shows the artist a track is tagged with, and "unknown singer" for a track
 * without one: two downloaded songs played from the downloaded-files space; back on the home, the
 * title bar's now-playing button reopens the player. Robolectric has no
 * media stack, so what the phone's player and retriever read from each file is told to its
 * shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AudioPlayerArtistTest {


    @Rule
    public final StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void playerShowsTheTrackArtistOrUnknownSinger() throws Exception {
        // Modification times 60000 ms apart give the rows a fixed order: the test expects the
        // newer, tagged song at row 0 and the untagged one after it.
        File tagged = song("tagged.mp3", System.currentTimeMillis());
        File untagged = song("untagged.mp3", System.currentTimeMillis() - 60000);
        // Only the tagged path gets an artist, so the untagged track has none to read.
        ShadowMediaMetadataRetriever.addMetadata(tagged.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ada Lovelace");
        // the service the player binds to, as Android would host it
        HSAudioPlayerService service = Robolectric.setupService(HSAudioPlayerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), HSAudioPlayerService.class),
                service.onBind(new Intent()));
        MainActivity main = device.logIn();

        main.findViewById(R.id.ll_offline_space).performClick();
        Activity downloaded = AppStart.open(main, HSOfflineSpaceActivity.class);
        ListView files = downloaded.findViewById(R.id.lv_image_list);
        // Polls up to WAIT_MS for both songs to be listed; a timeout leaves the loop and fails
        // later on a missing row.
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (files.getAdapter().getCount() < 2 && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        // Row 0's view is made from the adapter rather than taken from the list, so the click does
        // not depend on the list having laid out its rows.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        Activity player = AppStart.open(downloaded, HSIJKAudioPlayerActivity.class);
        TextView artist = player.findViewById(R.id.artist);
        waitFor(artist, "Ada Lovelace");
        AppStart.screenshot(player, "audio_artist.png");
        assertEquals("Ada Lovelace", artist.getText().toString());

        player.findViewById(R.id.next).performClick();
        waitFor(artist, player.getString(R.string.unknown_singer));
        // The title is the file name without its extension.
        assertEquals("untagged", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals(player.getString(R.string.unknown_singer), artist.getText().toString());

        // back on the home, the title bar's now-playing button shows and reopens the player
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppStart.idle(100);
        AppStart.screenshot(main, "main_now_playing.png");
        ImageView playing = main.findViewById(R.id.iv_music);
        // isShown with a positive width means the button is laid out and visible, not just present
        // in the layout.
        assertTrue("now-playing button shown with its art", playing.isShown() && playing.getWidth() > 0
                && playing.getDrawable() != null);
        playing.performClick();
        // Waits for the now-playing click to start the player again.
        AppStart.open(main, HSIJKAudioPlayerActivity.class);
    }

    /** A downloaded song the phone's player can open. */
    private static File song(String name, long modified) throws Exception {
        // 64 zero bytes are enough: the shadow, not the file, tells the player the track lasts
        // 180000 ms and has no preparation delay.
        File file = new File(HSApplication.OFFLINE_SPACE, name);
        Files.write(file.toPath(), new byte[64]);
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        return file;
    }

    /**
     * Returns quietly once WAIT_MS is up; the caller's assertEquals then reports the text actually
     * shown.
     */
    private static void waitFor(TextView view, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (!text.contentEquals(view.getText()) && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
    }
}

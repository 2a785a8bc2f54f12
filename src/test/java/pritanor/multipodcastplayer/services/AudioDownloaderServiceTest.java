/*
 * Starts the download service on a track at an unreachable local port, then checks how the failure
 * is reported and cleaned up.
 */
package pritanor.multipodcastplayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pritanor.multipodcastplayer.FeedServer;
import pritanor.multipodcastplayer.confs.constants;
import pritanor.multipodcastplayer.dals.TrackDal;
import pritanor.multipodcastplayer.models.Track;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloaderServiceTest {

    @Test
    public void aFailedDownloadIsBroadcastAndLeavesTheTrackNotDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Track track = new Track();
        track.setDownloadPath("http://127.0.0.1:1/gone.wav");
        // Robolectric runs onCreate first; onStartCommand is then called directly.
        AudioDownloaderService service = Robolectric.buildService(AudioDownloaderService.class).create().get();

        service.onStartCommand(new Intent().putExtra(constants.INDEX_KEY, track), 0, 1);
        // Waits until the service's tracks list is empty before checking results.
        FeedServer.until(() -> service.tracks.isEmpty());

        // The first broadcast must carry the service's action and ERROR_DOWNLOAD 1; the default 0
        // makes a missing extra fail.
        Intent error = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AudioDownloaderService.ACTION, error.getAction());
        assertEquals(1, error.getIntExtra("ERROR_DOWNLOAD", 0));
        // No file named after the URL's last segment and no database record may remain.
        assertFalse(new File(app.getFilesDir(), "gone.wav").exists());
        TrackDal trackDal = new TrackDal(app);
        trackDal.getConnect();
        assertFalse(trackDal.checkExistTrackByDownloadPath(track.getDownloadPath()));
    }
}

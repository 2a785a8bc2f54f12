/*
 * Robolectric test of the downloads screen against a real AudioDownloaderService and FeedServer.
 * It opens the screen from ExplorationActivity's menu, passes the screen's list request to the
 * service by hand, then checks that rows show the running downloads and that each row's bar
 * follows percent broadcasts until a /slow/ download finishes after the latch is released.
 */
package pritanor.multipodcastplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotro.app.barokah.quran.mp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pritanor.multipodcastplayer.confs.constants;
import pritanor.multipodcastplayer.models.Track;
import pritanor.multipodcastplayer.services.AudioDownloaderService;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per test; onStartCommand is called on it directly, since Robolectric records
     * service starts without running them.
     */
    AudioDownloaderService service = Robolectric.buildService(AudioDownloaderService.class).create().get();

    private void download(String name) {
        Track track = new Track();
        track.setTitle(name);
        // Under /slow/ the server stops halfway, so both downloads stay in the running list until
        // the latch opens.
        track.setDownloadPath("http://127.0.0.1:8642/slow/" + name);
        service.onStartCommand(new Intent().putExtra(constants.INDEX_KEY, track), 0, 1);
    }

    private ListView openFromLauncher() {
        ExplorationActivity launcher = Robolectric.buildActivity(ExplorationActivity.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.btn_action_downloads);
        DownloadProgressActivity activity = Robolectric.buildActivity(DownloadProgressActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Up (AppCompat's onSupportNavigateUp) leads to the parent that the manifest declares.
        assertEquals(ExplorationActivity.class.getName(),
                activity.getSupportParentActivityIntent().getComponent().getClassName());
        // The screen asks the service for the list with TRACKS_KEY set to "ok"; feeding that
        // intent in triggers the list broadcast.
        Intent asked = shadowOf(app).getNextStartedService();
        assertEquals("ok", asked.getStringExtra(constants.TRACKS_KEY));
        service.onStartCommand(asked, 0, 2);
        // Delivers the broadcast to the screen's receiver and lays out the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.list;
    }

    @Test
    public void showsEachRunningDownloadMoving() throws Exception {
        FeedServer.start();
        assertEquals(0, openFromLauncher().getCount());

        download("episode1.wav");
        download("episode2.wav");
        ListView list = openFromLauncher();
        assertEquals(2, list.getChildCount());
        // With the list one row high, selecting position 1 leaves episode2 as child 0, so the row
        // shown is checked to be bound to the right track.
        list.getLayoutParams().height = list.getChildAt(0).getHeight();
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("episode2.wav", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText());

        ProgressBar bar = (ProgressBar) list.getChildAt(0).findViewById(R.id.download_prg);
        // Aimed at episode2 only, since rows match percent broadcasts by download path.
        app.sendBroadcast(new Intent(AudioDownloaderService.ACTION).putExtra("PERCENT_KEY", 75)
                .putExtra("DOWNLOAD_PATH", "http://127.0.0.1:8642/slow/episode2.wav"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75, bar.getProgress());
        FeedServer.release.countDown();
        // The rest of the file arrives on a worker thread, so the main looper is idled in a poll
        // until the 100 percent broadcast lands.
        FeedServer.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return bar.getProgress() == 100;
        });
        assertEquals(100, bar.getProgress());
    }
}

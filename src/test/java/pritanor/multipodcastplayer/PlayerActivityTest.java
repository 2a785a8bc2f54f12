/*
 * Robolectric tests of PlayerActivity bound to a real AudioPlayerService, with ShadowMediaPlayer
 * supplying media: a 10000 ms clip that reports 40 percent buffered 500 ms in. They cover play and
 * pause, seeking, the buffering and offline cases, the bookmark, download and remove actions, and
 * the TrackDal row these change.
 */
package pritanor.multipodcastplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelrotro.app.barokah.quran.mp3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import pritanor.multipodcastplayer.confs.constants;
import pritanor.multipodcastplayer.dals.TrackDal;
import pritanor.multipodcastplayer.models.Track;
import pritanor.multipodcastplayer.services.AudioDownloaderService;
import pritanor.multipodcastplayer.services.AudioPlayerService;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * FeedServer serves this path, so the download test fetches a real file; playback uses the
     * media info registered for it.
     */
    static final String URL = "http://127.0.0.1:8642/episode1.wav";
    /**
     * Visible action ids in menu order: the bookmark toggle first, then download or remove.
     */
    static final List<Integer> BOOKMARK_DOWNLOAD = Arrays.asList(R.id.btn_action_bookmark, R.id.btn_action_download);
    static final List<Integer> UN_BOOKMARK_DOWNLOAD = Arrays.asList(R.id.btn_action_un_bookmark, R.id.btn_action_download);
    static final List<Integer> UN_BOOKMARK_REMOVE = Arrays.asList(R.id.btn_action_un_bookmark, R.id.btn_action_remove);
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Where the downloader writes this URL: the files directory plus the last path segment.
     */
    File file = new File(app.getFilesDir(), "episode1.wav");
    AudioPlayerService service;

    @Before
    public void bindService() {
        // The shadow hands this service's binder to the activity's bindService, so the test
        // inspects the same instance the screen drives.
        service = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.onBind(null));
    }

    private void media(String source, int preparationMs) {
        // 10000 ms long and ready after preparationMs; at 500 ms of playback it calls
        // onBufferingUpdate with 40.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, preparationMs);
        info.scheduleEventAtOffset(500, (mp, shadow) -> service.onBufferingUpdate(mp, 40));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
    }

    /**
     * The flags are 0 or 1; the path always names the file above, whether or not it exists.
     */
    private Track track(int bookmark, int downloaded) {
        Track track = new Track();
        track.setTitle("Episode 1");
        track.setDescription("<p>The <b>first</b> one</p>");
        track.setDownloadPath(URL);
        track.setBookmark(bookmark);
        track.setDownloaded(downloaded);
        track.setPath(file.getAbsolutePath());
        return track;
    }

    private PlayerActivity open(Track track) {
        Intent intent = new Intent(app, PlayerActivity.class);
        if (track != null) {
            intent.putExtra(constants.TRACKS_KEY, track);
        }
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Runs the pending bind and preparation steps, then clears recorded service starts so
        // later asserts see only new ones.
        advance(0);
        shadowOf(app).clearStartedServices();
        return activity;
    }

    private void advance(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int icon(PlayerActivity activity) {
        // The drawable resource the button was set from, play or pause.
        return shadowOf(activity.btnPlayAndPause.getDrawable()).getCreatedFromResId();
    }

    /** The actions that the action bar shows, its menu made anew as the app does on each refresh. */
    private List<Integer> actions(PlayerActivity activity) {
        // A popup menu gives an empty Menu to fill, so visibility comes only from what the
        // activity's create and prepare callbacks set.
        Menu menu = new PopupMenu(activity, activity.prgTrack).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        List<Integer> shown = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.add(menu.getItem(i).getItemId());
            }
        }
        return shown;
    }

    /**
     * Optionally inserts a row, then reads back the row for URL, null if none.
     */
    private Track stored(Track insert) {
        TrackDal trackDal = new TrackDal(app);
        trackDal.getConnect();
        if (insert != null) {
            trackDal.insertTrack(insert);
        }
        return trackDal.getTrackByDownloadPath(URL);
    }

    @Test
    public void playsThePickedTrack() {
        media(URL, 50);
        PlayerActivity activity = open(track(0, 0));
        assertEquals("Episode 1", activity.getSupportActionBar().getTitle());
        assertEquals("Episode 1", ((TextView) activity.findViewById(R.id.title)).getText());
        // The HTML description is shown as plain text.
        assertEquals("The first one", ((TextView) activity.findViewById(R.id.content)).getText().toString().trim());

        // Prepared at 50 ms, about 1050 ms have played: 1050 of 10000 is 10 percent, and the 500
        // ms event set the secondary progress to 40.
        advance(1100);
        assertTrue(service.isPlay());
        assertEquals(R.drawable.ic_btn_pause, icon(activity));
        assertEquals(40, activity.prgTrack.getSecondaryProgress());
        assertEquals(10, activity.prgTrack.getProgress());

        activity.btnPlayAndPause.performClick();
        assertFalse(service.isPlay());
        assertEquals(R.drawable.ic_btn_play, icon(activity));
        activity.btnPlayAndPause.performClick();
        assertTrue(service.isPlay());
        assertEquals(R.drawable.ic_btn_pause, icon(activity));

        // Seeking to 50 percent of 10000 ms lands at 5000 ms.
        activity.prgTrack.setProgress(50);
        activity.onStopTrackingTouch(activity.prgTrack);
        advance(0);
        assertEquals(5000, service.getElapsedTime());
        activity.prgTrack.setProgress(0);
        // After destroy the screen unbinds and stops updating the bar, so the zeroed progress is
        // still 0 200 ms later.
        new Instrumentation().callActivityOnDestroy(activity);
        advance(200);
        assertEquals(0, activity.prgTrack.getProgress());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // Opened without an extra, the screen shows the track the service already holds.
        assertEquals("Episode 1", ((TextView) open(null).findViewById(R.id.title)).getText());

        // Up leads to ExplorationActivity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(ExplorationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bufferingAndOfflineBranches() {
        // Preparation takes 500 ms, so the screen opens while buffering.
        media(URL, 500);
        PlayerActivity activity = open(track(0, 0));
        assertTrue(service.getBuffering());
        // Pause shows while playback is pending; pressing it during buffering keeps the track
        // stopped once prepared.
        assertEquals(R.drawable.ic_btn_pause, icon(activity));
        activity.btnPlayAndPause.performClick();
        assertEquals(R.drawable.ic_btn_play, icon(activity));
        advance(600);
        assertFalse(service.getBuffering());
        assertFalse(service.isPlay());

        // No active network and a failing URL: opening shows the open_network toast.
        shadowOf(network).setActiveNetworkInfo(null);
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL), new IOException("offline"));
        open(track(0, 0));
        assertEquals(app.getString(R.string.open_network), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The stored row marks the track downloaded, so the local file plays even offline with no
        // toast, though the passed track says 0.
        media(file.getAbsolutePath(), 50);
        stored(track(0, 1));
        open(track(0, 0));
        advance(100);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(service.isPlay());
    }

    @Test
    public void bookmarkTogglesTheStoredFlag() {
        media(URL, 50);
        PlayerActivity activity = open(track(0, 0));
        assertEquals(BOOKMARK_DOWNLOAD, actions(activity));

        // Bookmarking stores the row with flag 1 and swaps the action to un-bookmark.
        shadowOf(activity).clickMenuItem(R.id.btn_action_bookmark);
        assertEquals(1, stored(null).getBookmark());
        assertEquals(UN_BOOKMARK_DOWNLOAD, actions(activity));
        // A new screen opened with an unbookmarked track still reads the stored flag.
        assertEquals(UN_BOOKMARK_DOWNLOAD, actions(open(track(0, 0))));

        // Un-bookmarking keeps the row and sets the flag back to 0.
        shadowOf(activity).clickMenuItem(R.id.btn_action_un_bookmark);
        assertEquals(0, stored(null).getBookmark());
        assertEquals(BOOKMARK_DOWNLOAD, actions(activity));
    }

    @Test
    public void downloadFetchesTheAudioOnceAndOnlyOnline() throws Exception {
        FeedServer.start();
        media(URL, 50);
        PlayerActivity activity = open(track(0, 0));
        // Bookmarked first, so the row exists before the download and its flag must survive it.
        shadowOf(activity).clickMenuItem(R.id.btn_action_bookmark);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline, download only toasts and starts no service.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.btn_action_download);
        assertEquals(app.getString(R.string.open_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(network).setActiveNetworkInfo(online);
        shadowOf(activity).clickMenuItem(R.id.btn_action_download);
        // The recorded start intent is run through a real downloader.
        Robolectric.buildService(AudioDownloaderService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Polls until the worker thread marks the row downloaded.
        FeedServer.until(() -> stored(null).getDownloaded() == 1);
        assertEquals(1, stored(null).getBookmark());
        // The stored path holds every byte the server sent.
        assertEquals(8044, new File(stored(null).getPath()).length());
        assertEquals(UN_BOOKMARK_REMOVE, actions(activity));

        // Once downloaded, the download action starts nothing more.
        shadowOf(activity).clickMenuItem(R.id.btn_action_download);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void removeDeletesTheFileAndKeepsTheRecord() throws Exception {
        // Creates the local file so remove has something to delete.
        assertTrue(file.createNewFile());
        media(file.getAbsolutePath(), 50);
        // Stored as bookmarked and downloaded but opened from an unflagged track, so the menu
        // follows the stored row.
        stored(track(1, 1));
        PlayerActivity activity = open(track(0, 0));
        assertEquals(UN_BOOKMARK_REMOVE, actions(activity));

        // Remove deletes the file and clears downloaded but keeps the row and its bookmark.
        shadowOf(activity).clickMenuItem(R.id.btn_action_remove);
        assertFalse(file.exists());
        assertEquals(0, stored(null).getDownloaded());
        assertEquals(1, stored(null).getBookmark());
        assertEquals(UN_BOOKMARK_DOWNLOAD, actions(activity));
    }
}

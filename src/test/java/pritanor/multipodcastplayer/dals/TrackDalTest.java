/*
 * Runs TrackDal on a Robolectric application's database: inserts two tracks, checks lookups keyed
 * on the download path, and checks that updates keep one record's other fields and leave the other
 * record alone.
 */
package pritanor.multipodcastplayer.dals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pritanor.multipodcastplayer.models.Track;

@RunWith(RobolectricTestRunner.class)
public class TrackDalTest {

    static final String A = "http://host/a.mp3";
    static final String B = "http://host/b.mp3";

    /**
     * Builds an unsaved Track whose description holds markup, so storage must keep HTML intact;
     * only path and bookmark vary.
     */
    private Track track(String downloadPath, int bookmark) {
        Track track = new Track();
        track.setTitle("Title");
        track.setDescription("<p>About</p>");
        track.setDownloadPath(downloadPath);
        track.setBookmark(bookmark);
        return track;
    }

    @Test
    public void findsChecksAndUpdatesRecordsByDownloadPath() {
        TrackDal trackDal = new TrackDal(RuntimeEnvironment.getApplication());
        trackDal.getConnect();
        trackDal.insertTrack(track(A, 1));
        trackDal.insertTrack(track(B, 0));

        assertTrue(trackDal.checkExistTrackByDownloadPath(A));
        assertFalse(trackDal.checkExistTrackByDownloadPath("http://host/c.mp3"));
        assertNull(trackDal.getTrackByDownloadPath("http://host/c.mp3"));
        // The flag checks need path and value to match together: A was stored with bookmark 1 and
        // download flag 0.
        assertTrue(trackDal.checkExistTrackByDownloadPathAndBookmarkFlag(A, 1));
        assertFalse(trackDal.checkExistTrackByDownloadPathAndBookmarkFlag(B, 1));
        assertTrue(trackDal.checkExistTrackByDownloadPathAndDownloadFlag(A, 0));
        assertFalse(trackDal.checkExistTrackByDownloadPathAndDownloadFlag(A, 1));

        // The copy is fetched after this bookmark update, so it already holds bookmark 0 when
        // written back keyed by A's download path.
        trackDal.updateBookmarkedByDownloadPath(0, A);
        Track stored = trackDal.getTrackByDownloadPath(A);
        stored.setDownloaded(1);
        stored.setPath("/files/a.mp3");
        trackDal.updateTrackByPath(stored, A);

        stored = trackDal.getTrackByDownloadPath(A);
        assertEquals("Title", stored.getTitle());
        assertEquals("<p>About</p>", stored.getDescription());
        assertEquals(0, stored.getBookmark());
        assertEquals(1, stored.getDownloaded());
        assertEquals("/files/a.mp3", stored.getPath());
        // B was never updated, so its local path is still unset.
        assertNull(trackDal.getTrackByDownloadPath(B).getPath());
    }
}

/*
 * Tests that ExplorationActivity first lists the shipped channels, that a feed which can't be
 * fetched leaves that list in place, and that tapping a channel replaces it with the feed's tracks
 * under the feed title.
 */
package pritanor.multipodcastplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.pelrotro.app.barokah.quran.mp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pritanor.multipodcastplayer.models.Channel;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExplorationActivityTest {

    private ListView shownList(ExplorationActivity activity) throws Exception {
        // get waits for the background fetch; its result posts to the main looper, which idle then
        // runs.
        if (activity.xmlFeedTask != null) {
            activity.xmlFeedTask.get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
    }

    @Test
    public void picksAChannelAndListsItsTracks() throws Exception {
        FeedServer.start();
        ExplorationActivity activity = Robolectric.buildActivity(ExplorationActivity.class).setup().get();
        ListView list = shownList(activity);
        assertEquals("Sample podcast", list.getItemAtPosition(0).toString());

        ArrayList<Channel> channels = new ArrayList<Channel>();
        channels.add(new Channel("Gone", "http://127.0.0.1:8642/missing.xml"));
        // The server closes the connection for the missing file, so no message arrives and the
        // list stays.
        activity.LoadRssItem(channels, 0);
        assertEquals(list, shownList(activity));

        // Picks the first shipped channel, whose feed the server returns.
        list.performItemClick(null, 0, 0);
        list = shownList(activity);
        assertEquals(Arrays.asList("Episode 1", "Episode 2"), Arrays.asList(
                list.getItemAtPosition(0).toString(), list.getItemAtPosition(1).toString()));
        assertEquals(activity.getString(R.string.feed_label), activity.getSupportActionBar().getTitle());
    }
}

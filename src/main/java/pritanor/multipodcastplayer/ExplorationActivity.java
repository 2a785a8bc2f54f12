/*
 * Loads a podcast channel's RSS feed and shows its items. LoadRssItem starts an XMLFeedTask for
 * the chosen channel's URL and hands it the handler. When a message carrying XML_REMOTE arrives,
 * the handler parses the text into tracks and swaps a FeedTrackFragment holding them into the
 * content container. At most one task is kept in xmlFeedTask, and it is cancelled when a new one
 * starts or when the activity is destroyed.
 */
package pritanor.multipodcastplayer;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.SeekBar;

import com.pelrotro.app.barokah.quran.mp3.R;

import pritanor.multipodcastplayer.business.XMLFeedTask;
import pritanor.multipodcastplayer.business.XMLRssItemParser;
import pritanor.multipodcastplayer.confs.constants;
import pritanor.multipodcastplayer.fragments.FeedTrackFragment;
import pritanor.multipodcastplayer.interfaces.TrackCommunicator;
import pritanor.multipodcastplayer.models.Channel;
import pritanor.multipodcastplayer.models.Track;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ExplorationActivity extends HomeActivity
        implements SeekBar.OnSeekBarChangeListener, TrackCommunicator {


    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    ArrayList<Track> tracks;
    XMLFeedTask xmlFeedTask;

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper and handleMessage may touch views and fragments.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            InputStream is;
            Bundle bundle = msg.getData();
            // Messages without XML_REMOTE are ignored. getBytes uses the platform default charset,
            // so the parser reads the feed text in that encoding.
            if (bundle.containsKey("XML_REMOTE")) {
                is = new ByteArrayInputStream(bundle.getString(
                        "XML_REMOTE").getBytes());

                // The parsed list is kept in tracks as well as being passed to the fragment, so
                // the field always holds the feed shown last.
                tracks = XMLRssItemParser.parse(is);

                FeedTrackFragment fragment = new FeedTrackFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList(constants.FEED_KEY, tracks);
                fragment.setArguments(args);

                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // commitAllowingStateLoss lets the swap go through even if the message arrives
                // after the activity has saved its state, where a plain commit would throw.
                fragmentTransaction.replace(R.id.content, fragment).commitAllowingStateLoss();
                getSupportActionBar()
                        .setTitle(
                                getResources().getString(R.string.feed_label));
            }

        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void LoadRssItem(ArrayList<Channel> channels, int index) {
        // Only the latest request is kept: the previous task is cancelled with interruption before
        // a new one replaces it.
        if (xmlFeedTask != null) {
            xmlFeedTask.cancel(true);
        }
        // index must be a valid position in channels, or get throws before any task is started.
        xmlFeedTask = new XMLFeedTask(this, channels.get(index).getUrl(), handler);
        // From Honeycomb on, execute runs tasks one at a time on a serial executor. The thread
        // pool lets this task run alongside other AsyncTasks instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            xmlFeedTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            xmlFeedTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no feed was ever requested, so nothing needs cancelling.
        if (xmlFeedTask != null) {
            xmlFeedTask.cancel(true);
        }
    }
}

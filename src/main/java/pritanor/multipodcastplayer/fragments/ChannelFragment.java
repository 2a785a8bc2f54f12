/*
 * Lists the channels given as two parallel string resources of names and URLs, each shown by name.
 * A tap passes the whole list and the tapped position to the host activity, which must implement
 * TrackCommunicator or the cast fails.
 */
package pritanor.multipodcastplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrotro.app.barokah.quran.mp3.R;

import pritanor.multipodcastplayer.interfaces.TrackCommunicator;
import pritanor.multipodcastplayer.models.Channel;

import java.util.ArrayList;

public class ChannelFragment extends ListFragment {

    ArrayList<Channel> channels = new ArrayList<Channel>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] names = getResources().getStringArray(R.array.channel_names);
        String[] urls = getResources().getStringArray(R.array.channel_urls);
        // Pairs entries by index, so the URL array needs at least as many entries as the names
        // array or the loop throws.
        for (int i = 0; i < names.length; i++) {
            channels.add(new Channel(names[i], urls[i]));
        }
        setListAdapter(new ArrayAdapter<Channel>(getActivity(),
                android.R.layout.simple_list_item_1, channels));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((TrackCommunicator) getActivity()).LoadRssItem(channels, position);
    }
}

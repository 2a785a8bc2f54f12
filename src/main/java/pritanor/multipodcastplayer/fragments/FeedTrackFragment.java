/*
 * Shows, by title, the tracks passed in its arguments under FEED_KEY, and opens PlayerActivity
 * with the tapped track under TRACKS_KEY.
 */
package pritanor.multipodcastplayer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pritanor.multipodcastplayer.PlayerActivity;
import pritanor.multipodcastplayer.confs.constants;
import pritanor.multipodcastplayer.models.Track;

import java.util.ArrayList;

public class FeedTrackFragment extends ListFragment {

    ArrayList<Track> tracks;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments with a FEED_KEY list must be set before the fragment attaches; without any,
        // getArguments returns null.
        tracks = getArguments().getParcelableArrayList(constants.FEED_KEY);
        setListAdapter(new ArrayAdapter<Track>(getActivity(),
                android.R.layout.simple_list_item_1, tracks));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        // The track is parceled into the intent, so the player gets a copy and its changes don't
        // reach this list.
        intent.putExtra(constants.TRACKS_KEY, tracks.get(position));
        startActivity(intent);
    }
}

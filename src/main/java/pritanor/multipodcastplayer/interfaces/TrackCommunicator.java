/*
 * Host callback: load the feed of the channel at index.
 */
package pritanor.multipodcastplayer.interfaces;

import pritanor.multipodcastplayer.models.Channel;

import java.util.ArrayList;

public interface TrackCommunicator {
    void LoadRssItem(ArrayList<Channel> channels, int index);
}

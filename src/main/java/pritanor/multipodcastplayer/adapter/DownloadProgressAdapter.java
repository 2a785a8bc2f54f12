/*
 * List adapter that inflates the given row layout and writes each track's toString, its title,
 * into the row's title view.
 */
package pritanor.multipodcastplayer.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelrotro.app.barokah.quran.mp3.R;

import pritanor.multipodcastplayer.models.Track;

import java.util.ArrayList;

public class DownloadProgressAdapter extends ArrayAdapter<Track> {

    public DownloadProgressAdapter(Context context, int layout, ArrayList<Track> tracks) {
        super(context, layout, R.id.title, tracks);
    }
}

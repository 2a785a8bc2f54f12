/*
 * Downloads audio on request through intents. An INDEX_KEY extra adds the track to the shared list
 * and starts a thread that streams the file into the files directory, broadcasts each new percent,
 * marks the stored row downloaded and then drops the track. A TRACKS_KEY extra, whatever its
 * value, gets one broadcast with a copy of the tracks still downloading.
 */
package pritanor.multipodcastplayer.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import pritanor.multipodcastplayer.business.Utils;
import pritanor.multipodcastplayer.confs.constants;
import pritanor.multipodcastplayer.dals.TrackDal;
import pritanor.multipodcastplayer.models.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Started with a track under INDEX_KEY: downloads its audio into the app's storage, broadcasting
 * the percent. Started with TRACKS_KEY: broadcasts the running downloads.
 */
public class AudioDownloaderService extends Service {

    /**
     * Every broadcast uses this action; receivers tell progress, error and list messages apart by
     * their extras.
     */
    public static final String ACTION = "com.bk.lrandom.multilpodcast.audiodownloaderService";

    /**
     * Written by the main thread that adds and by download threads that remove, hence
     * synchronized. Track doesn't override equals, so removal matches the very object that was
     * added.
     */
    final List<Track> tracks = Collections.synchronizedList(new ArrayList<Track>());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.hasExtra(constants.INDEX_KEY)) {
            final Track track = intent.getParcelableExtra(constants.INDEX_KEY);
            tracks.add(track);
            new Thread(new Runnable() {
                public void run() {
                    download(track);
                }
            }).start();
        } else if (intent.hasExtra(constants.TRACKS_KEY)) {
            // Copied so that download threads can change the list while the broadcast is built.
            sendBroadcast(new Intent(ACTION).putParcelableArrayListExtra(constants.TRACKS_KEY,
                    new ArrayList<Track>(tracks)));
        }
        return START_NOT_STICKY;
    }

    private void download(Track track) {
        // Named after the URL's last path segment, so two URLs ending in the same name write to
        // the same file.
        File file = new File(getFilesDir(), Uri.parse(track.getDownloadPath()).getLastPathSegment());
        try {
            URLConnection connection = new URL(track.getDownloadPath()).openConnection();
            long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                long done = 0;
                int percent = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // A broadcast goes out only when the integer percent changes: for 8044 bytes
                    // read in 4096-byte chunks, 4096 gives 409600 / 8044 = 50 and 8044 gives 100,
                    // so two broadcasts.
                    int now = Utils.getProgressPercentage(done, total);
                    if (now != percent) {
                        percent = now;
                        sendBroadcast(new Intent(ACTION).putExtra("DOWNLOAD_PATH", track.getDownloadPath())
                                .putExtra("PERCENT_KEY", percent));
                    }
                }
            }
            TrackDal trackDal = new TrackDal(this);
            trackDal.getConnect();
            // The row may already exist, for instance from a bookmark; inserting the same path
            // again would be rejected.
            if (!trackDal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
                trackDal.insertTrack(track);
            }
            // The stored record keeps its bookmark.
            Track stored = trackDal.getTrackByDownloadPath(track.getDownloadPath());
            stored.setDownloaded(1);
            stored.setPath(file.getAbsolutePath());
            // Writes the whole row back under its unchanged download path.
            trackDal.updateTrackByPath(stored, stored.getDownloadPath());
            trackDal.close();
        } catch (IOException e) {
            // The partial file is deleted and the stored row is left as it was.
            file.delete();
            sendBroadcast(new Intent(ACTION).putExtra("DOWNLOAD_PATH", track.getDownloadPath())
                    .putExtra("ERROR_DOWNLOAD", 1));
        }
        // Reached after success and after an I/O failure, so in both cases the track leaves the
        // running list.
        tracks.remove(track);
    }
}

/*
 * Bound service around one MediaPlayer. play resets it, picks the local file for a downloaded
 * track or the URL otherwise, and prepares asynchronously; onPrepared clears buffering and starts
 * playback if play-after-buffering is still set. Clients poll the getters; times read 0 while
 * buffering.
 */
package pritanor.multipodcastplayer.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import pritanor.multipodcastplayer.models.Track;

import java.io.IOException;

/**
 * Plays a track, from its local file once downloaded. While the player prepares it is buffering,
 * and starts playing once prepared if play-after-buffering is set.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener {

    private final IBinder binder = new PlayerBinder();
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Track track;
    private boolean buffering;
    private boolean playAfterBuffering;
    private int bufferingDownload;

    /**
     * For clients in the same process; getService hands back this service instance itself.
     */
    public class PlayerBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void play(Track track) {
        this.track = track;
        // Reset first so the player accepts a new data source from any state; the listeners and
        // buffered percent are then set afresh.
        mediaPlayer.reset();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        bufferingDownload = 0;
        // A new track plays once ready unless a client clears this before onPrepared runs.
        playAfterBuffering = true;
        try {
            mediaPlayer.setDataSource(track.getDownloaded() == 1 ? track.getPath() : track.getDownloadPath());
            mediaPlayer.prepareAsync();
            // Set only once prepareAsync is accepted; if setting the source fails, buffering stays
            // false and the track is still kept.
            buffering = true;
        } catch (IOException e) {
            buffering = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        buffering = false;
        if (playAfterBuffering) {
            mp.start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // How much of a streamed source is buffered, 0 to 100.
        bufferingDownload = percent;
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void resume() {
        mediaPlayer.start();
    }

    public boolean isPlay() {
        return mediaPlayer.isPlaying();
    }

    public boolean getBuffering() {
        return buffering;
    }

    public boolean getPlayAfterBuffering() {
        return playAfterBuffering;
    }

    public void setPlayAfterBuffering(boolean playAfterBuffering) {
        this.playAfterBuffering = playAfterBuffering;
    }

    public Track getTrack() {
        return track;
    }

    public int getBufferingDownload() {
        return bufferingDownload;
    }

    /** The duration in ms; 0 until the track is prepared. */
    public int getTotalTime() {
        // Duration and position aren't valid to ask before preparation, hence the 0.
        return buffering ? 0 : mediaPlayer.getDuration();
    }

    public int getElapsedTime() {
        return buffering ? 0 : mediaPlayer.getCurrentPosition();
    }

    /**
     * Takes ms: 50 percent of a 10000 ms track is 5000.
     */
    public void seek(int ms) {
        mediaPlayer.seekTo(ms);
    }
}

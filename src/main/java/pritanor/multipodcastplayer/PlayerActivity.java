/*
 * Plays one track through the bound AudioPlayerService and lets the user bookmark, download or
 * delete its local copy. onCreate starts and binds the service, reads the track from the launch
 * extras, and swaps it for the stored record when the database has one. onServiceConnected then
 * either plays that track or adopts the one the service is already playing, and calls updateUI.
 * updateUI reads the bookmark and download flags from TrackDal to pick the visible menu items,
 * wires the play button, and starts a 100 ms poll that moves the seek bar. Menu actions write
 * TrackDal and swap ids in enableItems, and a menu refresh applies the change.
 */
package pritanor.multipodcastplayer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotro.app.barokah.quran.mp3.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import pritanor.multipodcastplayer.adapter.PagerAdapter;
import pritanor.multipodcastplayer.business.Utils;
import pritanor.multipodcastplayer.confs.constants;
import pritanor.multipodcastplayer.dals.TrackDal;
import pritanor.multipodcastplayer.models.Track;
import pritanor.multipodcastplayer.services.AudioDownloaderService;
import pritanor.multipodcastplayer.services.AudioPlayerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class PlayerActivity extends ActionBarParentActivity implements
        SeekBar.OnSeekBarChangeListener {

    ImageButton btnPlayAndPause;
    SeekBar prgTrack;
    Intent intentService;
    Track track;
    int trackIndex;
    AudioPlayerService audioPlayerService;
    PagerAdapter pagerAdapter;
    TextView txtTitle;
    Handler handler = new Handler();
    /**
     * Set to true only when the activity is opened with extras. It decides whether the service
     * plays this activity's track or this activity shows the service's current one.
     */
    Boolean newTask = false;
    private Iterator<Integer> iter;
    /**
     * Menu item ids that onPrepareOptionsMenu makes visible; each id must exist in the inflated
     * menu, because findItem's result is used unchecked.
     */
    private LinkedHashSet<Integer> enableItems = new LinkedHashSet<Integer>();
    private LinkedHashSet<Integer> disableItems = new LinkedHashSet<Integer>();
    InterstitialAd mInterstitialAd;

    public void setEnableItem(LinkedHashSet<Integer> items) {
        enableItems = items;
    }

    public void setDisableItem(LinkedHashSet<Integer> items) {
        disableItems = items;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Hidden ids are applied before shown ids, so an id present in both sets ends up visible.
        if (!disableItems.isEmpty()) {
            iter = disableItems.iterator();
            while (iter.hasNext()) {
                menu.findItem(iter.next()).setVisible(false);
            }
        }
        if (!enableItems.isEmpty()) {
            iter = enableItems.iterator();
            while (iter.hasNext()) {
                menu.findItem(iter.next()).setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation opens the exploration screen as a new activity rather than finishing
            // this one.
            case android.R.id.home: {
                Intent intent = new Intent(this, ExplorationActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_action_bookmark: {
                // update bookmark flag
                TrackDal trackDal = new TrackDal(this);
                trackDal.getConnect();
                boolean exist = trackDal.checkExistTrackByDownloadPath(track.getDownloadPath());

                if (!exist) {
                    track.setBookmark(1);
                    trackDal.insertTrack(track);
                } else {
                    trackDal.updateBookmarkedByDownloadPath(1, track.getDownloadPath());

                }

                // Swapping the ids replaces the bookmark item with the un-bookmark item once the
                // menu is invalidated.
                enableItems.remove(R.id.btn_action_bookmark);
                enableItems.add(R.id.btn_action_un_bookmark);
                setEnableItem(enableItems);
                refreshActionBarMenu();
                trackDal.close();
                break;
            }
            case R.id.btn_action_un_bookmark: {
                // update bookmark flag to un bookmark
                TrackDal trackDal = new TrackDal(this);
                trackDal.getConnect();
                boolean exist = trackDal.checkExistTrackByDownloadPath(track.getDownloadPath());

                // Mirrors the bookmark case: an unsaved track is inserted with flag 0, so
                // un-bookmarking still creates a row.
                if (!exist) {
                    track.setBookmark(0);
                    trackDal.insertTrack(track);
                } else {
                    trackDal.updateBookmarkedByDownloadPath(0, track.getDownloadPath());

                }
                enableItems.remove(R.id.btn_action_un_bookmark);
                enableItems.add(R.id.btn_action_bookmark);
                setEnableItem(enableItems);
                refreshActionBarMenu();
                trackDal.close();
                break;
            }
            case R.id.btn_action_remove:{
                TrackDal trackDal = new TrackDal(this);
                trackDal.getConnect();
                boolean exist = trackDal.checkExistTrackByDownloadPath(track.getDownloadPath());

                // Only a stored track has a local file path, so nothing is deleted for a track
                // with no row; the menu still switches to the download item.
                if (exist) {
                    Track currentTrack = trackDal.getTrackByDownloadPath(track.getDownloadPath());

                    // new File throws on a null path, and the catch absorbs that; File.delete
                    // itself reports failure by returning false.
                    try {
                        File file = new File(currentTrack.getPath());
                        file.delete();
                    } catch (Exception e) {
                    }
                    // The row is kept with its downloaded flag cleared, so bookmark state survives
                    // removing the file.
                    currentTrack.setDownloaded(0);
                    trackDal.updateTrackByPath(currentTrack, currentTrack.getDownloadPath());
                }
                enableItems.remove(R.id.btn_action_remove);
                enableItems.add(R.id.btn_action_download);
                setEnableItem(enableItems);
                refreshActionBarMenu();
                trackDal.close();
                break;
            }

            case R.id.btn_action_download: {
                if (!Utils.isConnectingToInternet(this)) {

                    Toast ts = Toast.makeText(
                            this,
                            getResources().getString(R.string.open_network),
                            Integer.parseInt(getResources().getString(
                                    R.string.toast_time_out)));
                    ts.show();
                } else {
                    // Track download
                    TrackDal trackDal = new TrackDal(this);
                    trackDal.getConnect();
                    // A download is started only when no row is already marked downloaded (flag 1)
                    // for this path.
                    boolean exist = trackDal.checkExistTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(), 1);
                    if (!exist) {
                        Intent downloadIntent = new Intent(this,
                                AudioDownloaderService.class);
                        downloadIntent.putExtra(constants.INDEX_KEY, track);
                        startService(downloadIntent);
                    }
                    // The menu switches to the remove item right after the service is asked to
                    // download, before the download finishes.
                    enableItems.remove(R.id.btn_action_download);
                    enableItems.add(R.id.btn_action_remove);
                    setEnableItem(enableItems);
                    refreshActionBarMenu();
                    trackDal.close();
                }
                break;
            }

            default:
                break;
        }
        // Every handled case breaks out to here, so the superclass also sees each selection.
        return super.onOptionsItemSelected(item);
    }


    public void refreshActionBarMenu() {
        // Makes the system call onPrepareOptionsMenu again, which is where the enable and disable
        // sets take effect.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity_layout);

        // Create the interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        // Create a new ad request
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        // Start loading the ad now; it is shown as soon as it has loaded
        mInterstitialAd.loadAd(interstitialRequest);

        // The listener shows the interstitial as soon as it has loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }

            private void showInterstitial() {
                mInterstitialAd.show();
            }
        });

        // Admod banner
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        Intent intent = new Intent(getApplicationContext(),
                AudioPlayerService.class);
        // Started as well as bound, so playback outlives this activity, which unbinds in onDestroy.
        // BIND_AUTO_CREATE creates the service if it is not running.
        getApplicationContext().startService(intent);
        getApplicationContext().bindService(intent, serviceConnection,
                BIND_AUTO_CREATE);

        Bundle bundle = getIntent().getExtras();
        // Launch extras mean a new track to play; without them, the activity later shows whatever
        // the service is playing.
        if (bundle != null) {
            newTask = true;
            track = bundle.getParcelable(constants.TRACKS_KEY);

            // use the stored track if it is saved
            TrackDal trackDal = new TrackDal(this);
            trackDal.getConnect();
            // The stored record replaces the passed track, so its bookmark and downloaded flags
            // and its local path come from the database.
            if(trackDal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
                track = trackDal.getTrackByDownloadPath(track.getDownloadPath());
            }
            trackDal.close();
        }


        // Only a track without a local copy needs the network, so the offline warning is skipped
        // for downloaded tracks and when no track was passed.
        if (track != null && track.getDownloaded() != 1) {
            if (!Utils.isConnectingToInternet(this)) {

                Toast ts = Toast.makeText(
                        this,
                        getResources().getString(R.string.open_network),
                        5000);
                ts.show();

            }
        }

        loadAd();
    }

    /**
     * Needs both track and audioPlayerService to be set, so it is called only after the service is
     * bound.
     */
    private void updateUI() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(track.getTitle());

        // Update UI
        TrackDal trackDal = new TrackDal(this);
        trackDal.getConnect();
        // Cleared first so the set holds exactly two ids: one of bookmark or un-bookmark, and one
        // of download or remove.
        enableItems.clear();
        boolean bSaved = trackDal.checkExistTrackByDownloadPathAndBookmarkFlag(track.getDownloadPath(),1);

        if (bSaved) {
            enableItems.add(R.id.btn_action_un_bookmark);

        } else {
            enableItems.add(R.id.btn_action_bookmark);

        }
        // Update download status
        boolean bDownloaded = trackDal.checkExistTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(),1);
        if (bDownloaded) {
            enableItems.add(R.id.btn_action_remove);

        } else {
            enableItems.add(R.id.btn_action_download);

        }
        setEnableItem(enableItems);
        refreshActionBarMenu();

        btnPlayAndPause = (ImageButton) findViewById(R.id.btnPlayandPause);
        prgTrack = (SeekBar) findViewById(R.id.prgTrack);
        prgTrack.setOnSeekBarChangeListener(this);

        btnPlayAndPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While not buffering, the button toggles playback and the icon shows the new
                // state.
                if (!audioPlayerService.getBuffering()) {
                    if (audioPlayerService.isPlay()) {
                        audioPlayerService.pause();
                        btnPlayAndPause
                                .setImageResource(R.drawable.ic_btn_play);
                    } else {
                        audioPlayerService.resume();
                        btnPlayAndPause
                                .setImageResource(R.drawable.ic_btn_pause);
                    }
                } else {
                    // While buffering, the button only toggles whether playback starts once
                    // buffering ends, and the icon shows that choice.
                    if (audioPlayerService.getPlayAfterBuffering()) {
                        audioPlayerService.setPlayAfterBuffering(false);
                        btnPlayAndPause
                                .setImageResource(R.drawable.ic_btn_play);
                    } else {
                        audioPlayerService.setPlayAfterBuffering(true);
                        btnPlayAndPause
                                .setImageResource(R.drawable.ic_btn_pause);
                    }
                }
            }
        });

        // The icon shows pause while playing or buffering, so it shows what a tap would do.
        if (audioPlayerService.isPlay() || audioPlayerService.getBuffering()) {
            mInterstitialAd.show();
            btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
        } else {
            btnPlayAndPause.setImageResource(R.drawable.ic_btn_play);
        }
        updateProgress();

        TextView content = (TextView) findViewById(R.id.content);
        // The description is rendered as HTML, so markup from the feed shows as formatted text.
        content.setText(Html.fromHtml(track.getDescription()));

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(track.getTitle());

        // close dal
        trackDal.close();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }


    @Override
    protected void onStart() {
        mInterstitialAd.show();
        super.onStart();
        Log.i("Destroy player", "start player");

    }

    @Override
    protected void onResume() {

        super.onResume();

        // On first open the service is usually not bound yet, so the UI is built in
        // onServiceConnected; this path refreshes it when returning to an existing session.
        if (!newTask && audioPlayerService != null) {
            track = audioPlayerService.getTrack();
            updateUI();
        }

    }

    @Override
    protected void onPause() {
        mInterstitialAd.show();
        super.onPause();
        Log.i("Pause", "pause");
    }

    @Override
    protected void onStop() {
        mInterstitialAd.show();
        super.onStop();
        Log.i("Stop", "stop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll, which would otherwise keep reposting itself and reading the service
        // after the activity is gone.
        handler.removeCallbacks(updateTime);
        // Only unbinds: the service was also started in onCreate, so playback can continue after
        // this activity ends.
        getApplicationContext().unbindService(serviceConnection);
        Log.i("Destroy", "destroy");

    }

    public void updateProgress() {
        // Starts the self-reposting poll in updateTime.
        handler.postDelayed(updateTime, 100); // refresh 100ms
    }

    /**
     * Every 100 ms, sets the secondary progress to the service's buffering value and the main
     * progress to elapsed time as a percentage of total time, then schedules itself again.
     */
    private Runnable updateTime = new Runnable() {
        public void run() {

            prgTrack.setSecondaryProgress(audioPlayerService
                    .getBufferingDownload());

            long totalDuration = audioPlayerService.getTotalTime();
            long currentDuration = audioPlayerService.getElapsedTime();

            int progress = Utils.getProgressPercentage(currentDuration,
                    totalDuration);
            prgTrack.setProgress(progress);
            handler.postDelayed(this, 100); // refresh 100ms
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing the poll while the user drags keeps it from moving the thumb under their finger.
        handler.removeCallbacks(updateTime);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removed again so that updateProgress below starts exactly one poll chain.
        handler.removeCallbacks(updateTime);
        int totalDuration = audioPlayerService.getTotalTime();
        // progress seek when user drag
        int currentPosition = Utils.progressToTimer(seekBar.getProgress(),
                totalDuration);

        // forward or backward to certain seconds
        audioPlayerService.seek(currentPosition);
        updateProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    // Service connection
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so code checking for null knows the service has gone.
            audioPlayerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
            // A new track from the launch extras starts playing. Otherwise the activity adopts the
            // service's current track, so reopening the player resumes the existing session.
            if (!newTask) {
                track = audioPlayerService.getTrack();
            } else {
                audioPlayerService.play(track);
            }
            updateUI();
        }
    };

    /**
     * Plays the current track field, sets the pause icon and rebuilds the UI. Any exception is
     * printed and swallowed, so a failure leaves the screen as it was.
     */
    public void LoadTrackAndPlay(int trackIndex, ArrayList<Track> tracks,
                                 Boolean updateUI) {

        try {

            // play track
            audioPlayerService.play(track);
            btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
            // Update
            updateUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

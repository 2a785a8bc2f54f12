/*
 * Shows download progress for a list of tracks, driven by broadcasts from AudioDownloaderService.
 * onCreate sets up the ads and the list, then registers Receiver for the service action. onResume
 * starts the service with a TRACKS_KEY extra. The list is filled only when a broadcast carrying a
 * track list under TRACKS_KEY arrives; that list replaces tracks and the adapter. Broadcasts with
 * DOWNLOAD_PATH and PERCENT_KEY are then matched to a track by download path and set that row's
 * progress bar directly, so percent updates can land only after a track list has been received.
 */
package pritanor.multipodcastplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelrotro.app.barokah.quran.mp3.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import pritanor.multipodcastplayer.adapter.DownloadProgressAdapter;
import pritanor.multipodcastplayer.confs.constants;
import pritanor.multipodcastplayer.models.Track;
import pritanor.multipodcastplayer.services.AudioDownloaderService;

import java.util.ArrayList;

public class DownloadProgressActivity extends ActionBarActivity {

    ListView list;
    DownloadProgressAdapter adapter;
    Track track;
    /**
     * Starts empty, so percent broadcasts that arrive before the first track list match nothing
     * and are dropped.
     */
    ArrayList<Track> tracks = new ArrayList<Track>();
    Receiver receiver;
    InterstitialAd mInterstitialAd;

    /**
     * Linear search by download path that returns the first matching position, or -1 when no track
     * matches. path must be non-null because equals is called on it.
     */
    private int getIndexByDownloadPath(String path) {
        for (int i = 0; i < tracks.size(); i++) {
            if (path.equals(tracks.get(i).getDownloadPath())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_container_layout);

        // Create the interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        // Create a new ad request
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        // Start loading the ad now; it is shown as soon as it has loaded
        mInterstitialAd.loadAd(interstitialRequest);

        // The listener shows the interstitial as soon as it has loaded, whatever the user is doing
        // on this screen at that moment.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }

            private void showInterstitial() {
                mInterstitialAd.show();
            }
        });

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        list = (ListView) findViewById(R.id.list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        //Receiver for percent download
        receiver = new Receiver();
        // Registered here and unregistered in onDestroy, so the two must stay paired.
        IntentFilter intentFilter = new IntentFilter(AudioDownloaderService.ACTION);
        registerReceiver(receiver, intentFilter);
        getSupportActionBar().setTitle(getResources().getString(R.string.download_in_progress));
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction()
                    .equalsIgnoreCase(
                            AudioDownloaderService.ACTION)) {
                Bundle bundle = intent.getExtras();

                if (bundle.containsKey("DOWNLOAD_PATH") && bundle.containsKey("PERCENT_KEY")) {
                    String downloadPath = bundle.getString("DOWNLOAD_PATH");

                    // Child views are the visible rows only, from the first visible position.
                    int currentIndex = getIndexByDownloadPath(downloadPath) - list.getFirstVisiblePosition();

                    // getChildAt returns null for a track not in the list or a row out of view. The
                    // update is then dropped rather than applied to the wrong row.
                    if (list.getChildAt(currentIndex) != null) {
                        // Worked example: a track at adapter position 7, with position 5 as the
                        // first visible row, is child 2 of the ListView. A -1 from the search
                        // gives a negative index, which is caught by the null check above.
                        ProgressBar downloadPrg = (ProgressBar) list.getChildAt(currentIndex).findViewById(R.id.download_prg);
                        // PERCENT_KEY is known to be present from the containsKey check, so this
                        // reads the value the service sent.
                        int downloadPercent = bundle.getInt("PERCENT_KEY");
                        downloadPrg.setProgress(downloadPercent);
                    }
                }

                if (intent.hasExtra("ERROR_DOWNLOAD")) {
                    intent.getExtras().getInt("ERROR_DOWNLOAD");
                }

                if (intent.hasExtra(constants.TRACKS_KEY)) {

                    // Replaces the list wholesale, so from here on the positions used by percent
                    // updates refer to this new list.
                    tracks = intent.getExtras().getParcelableArrayList(constants.TRACKS_KEY);

                    adapter = new DownloadProgressAdapter(DownloadProgressActivity.this,
                            R.layout.download_track_item_layout, tracks);
                    // A new adapter recreates every row, so progress drawn into the old rows is
                    // not carried over.
                    list.setAdapter(adapter);
                }

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Sent on every resume, so the list is rebuilt from whatever TRACKS_KEY broadcast Receiver
        // gets after returning to this screen.
        Intent intent = new Intent(this, AudioDownloaderService.class);
        intent.putExtra(constants.TRACKS_KEY, "ok");
        Log.i("SEND", "SEND");
        startService(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}

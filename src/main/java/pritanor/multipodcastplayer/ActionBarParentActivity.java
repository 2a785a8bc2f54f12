/*
 * Base activity for screens that show an Up arrow. It turns on home-as-up in the action bar, fills
 * the options menu from player_menu, and lets a subclass load a banner ad into its adView view.
 */
package pritanor.multipodcastplayer;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrotro.app.barokah.quran.mp3.R;

public class ActionBarParentActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_menu, menu);
        return true;
    }

    /**
     * Call only after the content view holding adView is set; before that the lookup returns null
     * and the call fails.
     */
    protected void loadAd() {
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }
}

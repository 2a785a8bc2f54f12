/*
 * Start screen. It shows the home layout with a ChannelFragment in the content container, and
 * opens DownloadProgressActivity when the downloads action in its menu is picked.
 */
package pritanor.multipodcastplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrotro.app.barokah.quran.mp3.R;

import pritanor.multipodcastplayer.fragments.ChannelFragment;

public class HomeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        // Only on a fresh start: after a restore the fragment manager brings back the saved
        // fragment, so replacing again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new ChannelFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_action_downloads) {
            startActivity(new Intent(this, DownloadProgressActivity.class));
            return true;
        }
        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}

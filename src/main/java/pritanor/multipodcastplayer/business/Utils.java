package pritanor.multipodcastplayer.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The share of total that current is, in percent; 0 while the total is unknown (0). */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration == 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    /** The time, in the unit of totalDuration, at progress percent of it. */
    public static int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}

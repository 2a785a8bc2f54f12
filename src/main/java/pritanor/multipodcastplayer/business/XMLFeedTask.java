package pritanor.multipodcastplayer.business;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URL;
import java.util.Scanner;

/**
 * Fetches the text of a feed URL and hands it to the handler under "XML_REMOTE". A feed that
 * can't be fetched sends nothing.
 */
public class XMLFeedTask extends AsyncTask<Void, Void, String> {

    private String url;
    private Handler handler;

    public XMLFeedTask(Context context, String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String xml) {
        if (xml != null) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("XML_REMOTE", xml);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}

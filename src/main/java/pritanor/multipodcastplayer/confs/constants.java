/*
 * Keys under which screens and services pass tracks in intents and bundles.
 */
package pritanor.multipodcastplayer.confs;

public class constants {
    public static final String TRACKS_KEY = "TRACKS_KEY";
    public static final String FEED_KEY = "FEED_KEY";
    public static final String INDEX_KEY = "INDEX_KEY";
}

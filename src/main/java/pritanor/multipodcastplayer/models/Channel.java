/*
 * A named feed URL; toString gives the name, which list adapters show as row text.
 */
package pritanor.multipodcastplayer.models;

public class Channel {

    private String name;
    private String url;

    public Channel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Feeds RSS text to XMLRssItemParser and checks that each item, and nothing else, becomes one
 * Track.
 */
package pritanor.multipodcastplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pritanor.multipodcastplayer.models.Track;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class XMLRssItemParserTest {

    /**
     * Wraps the XML in an in-memory stream using the platform default charset, so no file is
     * needed.
     */
    private ArrayList<Track> parse(String xml) {
        return XMLRssItemParser.parse(new ByteArrayInputStream(xml.getBytes()));
    }

    @Test
    public void readsEachItemWithOrWithoutDescriptionAndEnclosure() {
        // The first description is entity-escaped and the second item has neither description nor
        // enclosure; the channel title must not become a track.
        ArrayList<Track> tracks = parse("<rss><channel><title>Channel</title>"
                + "<item><title>A</title><description>&lt;b&gt;a&lt;/b&gt;</description>"
                + "<enclosure url=\"http://host/a.mp3\" type=\"audio/mpeg\"/></item>"
                + "<item><title>B</title></item></channel></rss>");

        assertEquals(2, tracks.size());
        assertEquals("A", tracks.get(0).getTitle());
        assertEquals("<b>a</b>", tracks.get(0).getDescription());
        assertEquals("http://host/a.mp3", tracks.get(0).getDownloadPath());
        assertEquals("B", tracks.get(1).getTitle());
        // A missing description reads as empty, a missing enclosure as null.
        assertEquals("", tracks.get(1).getDescription());
        assertNull(tracks.get(1).getDownloadPath());

        assertTrue(parse("<rss><channel><title>Empty</title></channel></rss>").isEmpty());
    }
}

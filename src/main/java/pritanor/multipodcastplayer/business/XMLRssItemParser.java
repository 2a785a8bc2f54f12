/*
 * Turns an RSS document into tracks. Each item element gives one Track with title, description
 * and, as its download path, the url attribute of its first enclosure, in document order.
 */
package pritanor.multipodcastplayer.business;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pritanor.multipodcastplayer.models.Track;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLRssItemParser {

    public static ArrayList<Track> parse(InputStream is) {
        ArrayList<Track> tracks = new ArrayList<Track>();
        try {
            // The tag search covers the whole tree, so item elements at any depth count.
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
                    .getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                Track track = new Track();
                track.setTitle(text(item, "title"));
                track.setDescription(text(item, "description"));
                NodeList enclosure = item.getElementsByTagName("enclosure");
                if (enclosure.getLength() > 0) {
                    track.setDownloadPath(((Element) enclosure.item(0)).getAttribute("url"));
                }
                tracks.add(track);
            }
        } catch (Exception e) {
            // A read or parse error ends the loop; the tracks built so far are returned, possibly
            // none, and no exception reaches the caller.
            e.printStackTrace();
        }
        return tracks;
    }

    private static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        // A missing tag gives an empty string, not null; with several matches the first in
        // document order wins, even a nested one.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }
}

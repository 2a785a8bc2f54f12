/*
 * Declares no members, so nothing in it runs.
 */
package pritanor.multipodcastplayer.adapter;

public class PagerAdapter {
}

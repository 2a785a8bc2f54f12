/*
 * Checks both conversions between elapsed time and percent of a total, where a zero total gives 0.
 */
package pritanor.multipodcastplayer.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void percentOfTheTotalAndTimeAtAPercent() {
        assertEquals(25, Utils.getProgressPercentage(250, 1000));
        // Both values exceed int range; 3e9 of 6e9 gives 50.
        assertEquals(50, Utils.getProgressPercentage(3000000000L, 6000000000L));
        assertEquals(0, Utils.getProgressPercentage(250, 0));

        assertEquals(5000, Utils.progressToTimer(50, 10000));
        assertEquals(0, Utils.progressToTimer(50, 0));
    }
}

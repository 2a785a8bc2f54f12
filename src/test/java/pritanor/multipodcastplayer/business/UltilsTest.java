package pritanor.multipodcastplayer.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UltilsTest {

    @Test
    public void percentOfTheTotalAndTimeAtAPercent() {
        assertEquals(25, Ultils.getProgressPercentage(250, 1000));
        assertEquals(50, Ultils.getProgressPercentage(3000000000L, 6000000000L));
        assertEquals(0, Ultils.getProgressPercentage(250, 0));

        assertEquals(5000, Ultils.progressToTimer(50, 10000));
        assertEquals(0, Ultils.progressToTimer(50, 0));
    }
}

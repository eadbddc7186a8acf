/*
 * Checks the engine's static helpers: string splitting, colour blending, and loading record names
 * when no record store exists.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameEngineTest {
    @Test
    public void splitStringKeepsEmptyParts() {
        // A leading, doubled or trailing separator each gives an empty string, so the result has
        // five parts.
        assertArrayEquals(new String[] { "", "1,a", "", "2,b", "" }, GameEngine.splitString("|1,a||2,b|", '|'));
        assertArrayEquals(new String[] { "abc" }, GameEngine.splitString("abc", '|'));
    }

    @Test
    public void blendColorWeighsEachChannelAndClampsPast255() {
        // A weight of 128 takes each channel about halfway from 0 to 255, giving 0x80.
        assertEquals(0x808080, GameEngine.blendColor(0x000000, 0xFFFFFF, 128));
        // A weight past 255 is clamped, so only the second colour is left.
        assertEquals(0x00FF00, GameEngine.blendColor(0xFF0000, 0x00FF00, 1000));
    }

    @Test
    public void aPhoneWithNoRecordStoreStartsWithEmptyNames() {
        GameEngine.recordNames = new String[] { "x", "y", "z" };
        Phone.start();
        assertArrayEquals(new String[] { "", "", "" }, GameEngine.recordNames);
    }
}

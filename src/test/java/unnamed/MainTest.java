/*
 * Checks the score awards from the main game class on one phone shared by the class. Each helper
 * sets score to 0 before the award, so the returned value is that award alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainTest {
    private static Main game;

    @BeforeClass
    public static void phone() {
        game = Phone.start();
    }

    private static int combo(int bubbles) {
        game.score = 0;
        game.addComboScore(bubbles);
        return game.score;
    }

    private static int bonus(int levelTime) {
        game.score = 0;
        game.levelTime = levelTime;
        // paintLevelClear adds the time bonus to score as it draws, so it is given an off-screen
        // image the size of the screen.
        game.paintLevelClear(Image.createImage(game.screenWidth, game.screenHeight).getGraphics());
        return game.score;
    }

    @Test
    public void comboScoreGrowsPastThreeSixAndNine() {
        assertEquals(0, combo(2));
        assertEquals(30, combo(3));
        assertEquals(110, combo(6));
        assertEquals(260, combo(9));
    }

    @Test
    public void timeBonusLoses100Per10SecondsDownToNothing() {
        // 25 s counts two full 10 s steps, so 1800 − 2 × 100 = 1600.
        assertEquals(1600, bonus(25000));
        // 181 s counts 18 steps, and 1800 − 1800 leaves nothing.
        assertEquals(0, bonus(181000));
    }
}

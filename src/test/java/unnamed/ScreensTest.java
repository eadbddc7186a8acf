/*
 * Starts the game on the small landscape phone and the two-colour phone from the device files and
 * checks how it adapts. On the wide screen the board is turned and UP and DOWN aim. On the
 * two-colour screen the background is white and the black-and-white sheet is used, as shown by
 * comparing the game's frames with freshly cut ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Small and black-and-white screens, on the phones described in stubs/devices. */
public class ScreensTest {
    private static int pixel(Image image) {
        int[] rgb = new int[1];
        // Samples pixel (2, 2) with alpha kept, so frames that differ only in transparency also
        // count as different.
        image.getRGB(rgb, 0, 1, 2, 2, 1, 1);
        return rgb[0];
    }

    /** True when the frames are those of the given image file as this phone shows them. */
    private static boolean framesFrom(String fileName, Image[] frames, int first) {
        // The sheet is cut again into 6×6 frames, so its frames match the game's only if they come
        // from the same file as this phone loads it.
        SpriteSheet sheet = new SpriteSheet(fileName, 6, 6);
        for (int i = 0; i < frames.length; i++) {
            if (pixel(sheet.frames[first + i]) != pixel(frames[i])) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void smallWideScreenTurnsTheBoardAndAimsWithUpAndDown() {
        Main game = Phone.start("--device", "small/device.xml");
        assertTrue(game.level.landscape);
        assertEquals(94, game.level.boardImage.getWidth());
        assertEquals(55, game.level.boardImage.getHeight());
        Phone.newGame(game);
        // On this screen UP turns the aim, which RIGHT does in portrait, and a short press already
        // makes the angle negative.
        Phone.press(game, Canvas.UP, 300);
        assertTrue(game.level.aimAngle < 0);
        Phone.press(game, Canvas.DOWN, 1500);
        // Held long enough, the aim stops at its limit.
        assertEquals(4289, game.level.aimAngle);
    }

    @Test
    public void twoColourScreenUsesTheBlackAndWhiteSetOnWhite() {
        Main game = Phone.start("--device", "mono/device.xml");
        assertTrue(game.level.monochrome);
        assertEquals(0xFFFFFF, game.backgroundColor);
        assertTrue(framesFrom("/images/bubbles.png", game.level.bubbleImages, 0));
        // The pop frames come from the same sheet, starting at frame 6, after the six bubble
        // frames.
        assertTrue(framesFrom("/images/bubbles.png", game.level.popImages, 6));
        // This check makes sure the colour sheet would not also pass the comparison.
        assertFalse(framesFrom("/images/bubbles_c.png", game.level.bubbleImages, 0));
    }
}

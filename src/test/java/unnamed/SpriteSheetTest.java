/*
 * Checks that SpriteSheet numbers frames row by row, using a sheet split again from a hand-made
 * image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteSheetTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Test
    public void framesAreNumberedRowByRow() {
        // A sheet of 2 by 2 frames, each a fill of its own.
        Image image = Image.createImage(12, 12);
        Graphics g = image.getGraphics();
        int[] colours = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00 };
        for (int i = 0; i < 4; i++) {
            g.setColor(colours[i]);
            g.fillRect(i % 2 * 6, i / 2 * 6, 6, 6);
        }
        SpriteSheet sheet = new SpriteSheet("/images/bubbles.png", 6, 6);
        // splitFrames is called on the test image, and its four frames are what the test reads,
        // not frames from the file.
        sheet.splitFrames(image);
        assertEquals(4, sheet.frames.length);
        int[] rgb = new int[1];
        for (int i = 0; i < 4; i++) {
            // Reads the centre pixel (3, 3) of each frame, inside the frame's own fill.
            sheet.frames[i].getRGB(rgb, 0, 1, 3, 3, 1, 1);
            assertEquals(colours[i], rgb[0] & 0xFFFFFF);
        }
    }
}

/*
 * Checks the bitmap font's glyph widths and the way drawString handles the background, drawing on
 * a small image filled with blue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PixelFontTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // The alpha byte is masked off, so only the RGB colour is compared.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void stringWidthIsTheSumOfTheGlyphWidths() {
        PixelFont font = new PixelFont();
        // '0' starts at column 34 and '1' at 38.
        assertEquals(4, font.charWidth('0'));
        assertEquals(font.charWidth('H') + font.charWidth('I') + font.charWidth('!'), font.stringWidth("HI!"));
    }

    @Test
    public void drawStringEndsPastTheLastGlyphAndFillsTheBackgroundOnlyForOtherColours() {
        PixelFont font = new PixelFont();
        Image image = Image.createImage(20, 10);
        Graphics g = image.getGraphics();
        g.setColor(0x0000FF);
        g.fillRect(0, 0, 20, 10);
        font.textColor = 0xFFFFFF;
        font.backgroundColor = 0xFFFFFF;
        // drawString returns the x just past the last glyph, so a second string can be drawn from
        // there.
        assertEquals(3 + font.stringWidth("1"), font.drawString("1", 3, 1, g));
        // The same colours: the space around the glyph keeps what was there.
        assertEquals(0x0000FF, pixel(image, 3, 1));
        font.backgroundColor = 0x000000;
        font.drawString("1", 3, 1, g);
        // With a background colour different from the text colour, the cell is filled behind the
        // glyph.
        assertEquals(0x000000, pixel(image, 3, 1));
        // The fill covers only the rows from y onward, so the row above stays blue.
        assertEquals(0x0000FF, pixel(image, 3, 0));
    }
}

/*
 * Cuts one image, loaded through GameEngine.driver, into equal frames in row-major order, so the
 * driver must be set before any sheet is built. Frames are copied into separate images once, at
 * construction, and getFrameRange later hands out slices of that array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    public Image frames[];
    public int frameWidth;
    public int frameHeight;

    public SpriteSheet(String fileName, int width, int height) {
        frameWidth = width;
        frameHeight = height;
        splitFrames(loadImage(fileName));
    }

    public static final Image loadImage(String fileName) {
        return GameEngine.driver.loadImage(fileName);
    }

    public void splitFrames(Image image) {
        // Partial frames at the right and bottom edges are dropped: a 50x20 image with 16x16
        // frames gives 3 * 1 = 3 frames.
        int nrOfSprites = (image.getWidth() / frameWidth) *
                (image.getHeight() / frameHeight);
        frames = new Image[nrOfSprites];
        for (int i = 0; i < nrOfSprites; i++)
            frames[i] = getFrame(i, image);
    }

    public Image getFrame(int i, Image image) {
        int cols = image.getWidth() / frameWidth;
        int rows = image.getHeight() / frameHeight;
        return cropFrame(i % cols, i / cols % rows, image);
    }

    public Image cropFrame(int col, int row, Image image) {
        Image newImage;
        Graphics g;
        newImage = Image.createImage(frameWidth, frameHeight);
        g = newImage.getGraphics();
        g.setColor(0);
        // The new image is filled black first, so pixels the source leaves uncovered end up black;
        // the negative offset puts the wanted cell at the origin and the image bounds clip the
        // rest.
        g.fillRect(0, 0, frameWidth, frameHeight);
        g.drawImage(image, -col * frameWidth, -row * frameHeight,
                Graphics.TOP | Graphics.LEFT);
        return newImage;
    }

    /**
     * Returns count frames starting at index first; the range has to fit inside frames.
     */
    public Image[] getFrameRange(int first, int count) {
        int k;
        Image range[];
        int x;
        range = new Image[count];
        x = 0;
        for (k = first; k < first + count; k++)
            range[x++] = frames[k];
        return range;
    }
}

/*
 * Plain MIDP canvas driver: it loads images with the standard Image API, ignores light requests,
 * and hands every paint, visibility change and key event to the GameEngine given through setGame,
 * so setGame must run before the canvas is shown or gets keys.
 */
package fendario.drivers;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameEngine;

public class CanvasDriver extends Canvas implements DisplayDriver {
    public GameEngine gameEngine;

    public Image loadImage(String fileName) {
        try {
            return Image.createImage(fileName);
        }
        catch (Exception e) {
            // Any load failure, not only a missing file, gives null instead of an exception.
            return null;
        }
    }

    public void setLights(int lightID, int intensity) {
    }

    public void setGame(GameEngine gameEngine) {
        this.gameEngine = gameEngine;
    }

    /**
     * Every paint goes to the engine's painter; setGame must come before the first paint.
     */
    public void paint(Graphics g) {
        gameEngine.paint(g);
    }

    public void showNotify() {
        gameEngine.resumeGame();
    }

    public void hideNotify() {
        gameEngine.pauseGame();
    }

    public void keyPressed(int keyCode) {
        gameEngine.keyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        gameEngine.keyReleased(keyCode);
    }
}

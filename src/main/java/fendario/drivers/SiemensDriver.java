/*
 * Siemens canvas driver: images load through the Siemens Image API without scaling, light control
 * is a plain on or off, and paint, visibility and key events go to the GameEngine set by setGame.
 */
package fendario.drivers;

import com.siemens.mp.game.Light;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameEngine;

public class SiemensDriver extends Canvas implements DisplayDriver {
    public GameEngine gameEngine;

    public Image loadImage(String fileName) {
        try {
            return com.siemens.mp.ui.Image.createImageWithoutScaling(fileName);
        }
        catch (IOException e) {
            // Only an IOException becomes null; other exceptions reach the caller.
            return null;
        }
    }

    public void setLights(int lightID, int intensity) {
        // lightID is ignored; any positive intensity switches the light on, zero or less switches
        // it off.
        if (intensity > 0) {
            Light.setLightOn();
        } else {
            Light.setLightOff();
        }
    }

    public void setGame(GameEngine gameEngine) {
        this.gameEngine = gameEngine;
    }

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

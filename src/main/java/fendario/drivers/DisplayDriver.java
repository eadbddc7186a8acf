/*
 * Per-device operations the engine needs: image loading, backlight control and attaching the
 * engine itself.
 */
package fendario.drivers;

import javax.microedition.lcdui.Image;

import unnamed.GameEngine;

public interface DisplayDriver {
    public Image loadImage(String fileName);
    public void setLights(int lightID, int intensity);
    public void setGame(GameEngine gameEngine);
}

/*
 * Holds an image sequence drawn at a fixed-point position: either one still frame or an animation
 * timed from the clock, played once or looped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

  /**
   * Positions carry 12 fractional bits; paint shifts them right by 12 to get pixels.
   */
  public int posX, posY;

  public Image[] frames;
  public int frameIndex;
  public boolean visible;

  public int frameRate = 10;
  public long startTime;

  public boolean loop;
  public boolean finished;

  public Sprite() {
    markDone();
  }

  /**
   * Stops the animation on the current frame but keeps the sprite shown.
   */
  public void markDone() {
    finished = true;
    visible = true;
  }

  public void paint(Graphics g) {
    if (!finished) {
      // Example: frameRate 10 and 350 ms elapsed give frame 3; past the last frame, a single play
      // hides the sprite and a loop wraps around.
      frameIndex = ((int) (System.currentTimeMillis() - startTime) * frameRate / 1000);
      if (frameIndex >= frames.length) {
        if (!loop) {
          visible = false;
          return;
        }
        frameIndex = frameIndex % frames.length;
      }
    }

    g.drawImage(frames[frameIndex], posX >> 12, posY >> 12, Graphics.TOP | Graphics.LEFT);
  }


  public void setFrames(Image[] imageSequence) {
    frameIndex = 0;
    frames = imageSequence;
  }

  public void setFrame(Image frameImg) {
    frameIndex = 0;
    frames = new Image[1];
    frames[0] = frameImg;
  }

  public void setPlayRate(int fps) {
    frameRate = fps;
    startPlay();
  }

  public void startPlay() {
    startTime = System.currentTimeMillis();
    frameIndex = 0;
    visible = true;
    loop = false;
    finished = false;
  }

  public void startLoop() {
    startTime = System.currentTimeMillis();
    frameIndex = 0;
    visible = true;
    loop = true;
    finished = false;
  }

}

/*
 * Fills in GameEngine's hooks for a bubble-shooting game. initMidlet builds the BubbleGame and the
 * title image; paintBoard loads the layout for levelNumber and registers its sprites; updateBoard
 * advances and draws the level every frame, leaving the play state on a win or on a drop. Points
 * come from clusters, fallen pieces and a time bonus paid on the level-clear screen, and each game
 * has one life.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Main extends GameEngine {
  public BubbleGame level;
  public Image titleImage;
  public int timer, levelTime;
  public boolean blink;

  /**
   * Clusters under 3 score nothing; example: 7 gives 30 + 80 + 40 = 150.
   */
  public void addComboScore(int clusterSize) {
    if (clusterSize < 3)
      return;
    score += 10 * 3 + 20 * (clusterSize - 3) + 20 * Math.max(0, clusterSize - 5)
        + 30 * Math.max(0, clusterSize - 8);
  }

  public void addBonus(int fallen) {
    score += 50 * fallen;
  }

  public void initMidlet() {
    level = new BubbleGame(this);
    titleImage = SpriteSheet.loadImage("/images/t_es.png");
    setFrameRate(30);
  }

  public void paintMenu(Graphics gfx) {
    resetBackground();
    paintScene(gfx);
  }

  public void updateMenu(Graphics gfx) {
    // With a title image the whole screen is repainted every frame; without one, the scene and two
    // lines of text are drawn.
    if (titleImage != null) {
      gfx.setColor(0xFFFFFF);
      gfx.fillRect(0, 0, screenWidth, screenHeight);
      gfx.drawImage(titleImage, screenWidth / 2, screenHeight / 2,
          Graphics.VCENTER | Graphics.HCENTER);
    } else {
      // resumeGame asks for a full redraw once a form or a list has covered the screen.
      if (needsRedraw)
        paintScene(gfx);
      gfx.setColor(level.monochrome ? 0 : 0xFFFFFF);
      gfx.drawString("Bamm!", screenWidth / 2, 2, Graphics.HCENTER
          | Graphics.TOP);
      gfx.drawString("Pulsa para empezar", screenWidth / 2, screenHeight - 2,
          Graphics.HCENTER | Graphics.BOTTOM);
    }
  }

  public void startLevel() {
    lives = 1;
  }

  public void paintTransition(Graphics g) {
  }

  public void updateTransition(Graphics gfx) {
    advanceState();
  }

  /**
   * Runs once on entering play; setBackground drops all sprites, so the level's sprites are added
   * after it, with the particles starting hidden.
   */
  public void paintBoard(Graphics gfx) {
    levelTime = 0;

    // levelNumber counts cleared levels and selects which layout is loaded.
    level.setLevel(levelNumber);

    setBackground(level.boardImage);

    addSprite(level.shooter);
    addSprite(level.flying);
    for (int i = level.particles.length - 1; i >= 0; i--) {
      level.particles[i].visible = false;
      addSprite(level.particles[i]);
    }
  }

  public void updateBoard(Graphics gfx) {
    // cap the time of a single frame
    if (frameTime > 200)
      frameTime = 200;

    levelTime += frameTime;

    blink = !blink;

    level.update(frameTime, keyFilter);

    renderScene(gfx, 0, 0);

    level.paintAim(gfx);
    paintSprites(gfx);

    // renderScene left Graphics clipped to the board; the clip is widened so the score can be
    // drawn outside it, and needsRedraw makes the next frame clear the whole screen.
    gfx.setClip(-gfx.getTranslateX(), -gfx.getTranslateY(), screenWidth,
        screenHeight);
    needsRedraw = true;
    level.paintScore(gfx);

    if (level.isLevelWon()) {
      advanceState();
    }

    // Checked after the win test, so when both hold the nextState from loseLife stands, being
    // written last.
    if (level.isDropping()) {
      loseLife();
    }
  }

  public void paintLevelClear(Graphics g) {
    int bonus;
    timer = 0;
    // The bonus falls by 100 for each full 10 seconds: 45 s gives (18 - 4) * 100 = 1400, and 180 s
    // or more gives 0.
    bonus = Math.max(0, (18 - levelTime / 10000) * 100);
    score += bonus;

    resetBackground();
    paintScene(g);
    g.setColor(level.monochrome ? 0 : 0xFFFFFF);
    g.drawString("Bamm!", screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
    g.drawString("¡Nivel terminado!", screenWidth / 2, screenHeight / 2,
        Graphics.HCENTER | Graphics.BASELINE);
    g.drawString("Bono por tiempo:" + bonus, 2, screenHeight - 2
        - g.getFont().getHeight(), Graphics.LEFT | Graphics.BOTTOM);
  }

  public void updateLevelClear(Graphics gfx) {
    timer += frameTime;
    // Leaves the level-clear screen after 3 seconds unless FIRE skipped it sooner.
    if (timer > 3000) {
      advanceState();
    }
  }

  public void paintGameOver(Graphics g) {
  }

  public void updateGameOver(Graphics gfx) {
    advanceState();
  }
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BubbleGame
{
  public Main midlet;

  public RandomGen rng = new RandomGen();

  /**
   * Neighbor offsets as (dx, dy) pairs for a row whose y is even; even rows are drawn shifted
   * right by half a bubble, so their diagonal neighbors are at dx 0 and +1.
   */
  public static final byte[] evenNeighbors =
    new byte[] {
                 -1,  0, +1,  0,
                  0, -1, +1, -1,
                  0, +1, +1, +1,
    };

  /**
   * Neighbor offsets for odd rows, which are not shifted, so their diagonal neighbors are at dx -1
   * and 0.
   */
  public static final byte[] oddNeighbors =
    new byte[] {
                 -1,  0, +1,  0,
                 -1, -1,  0, -1,
                 -1, +1,  0, +1,
    };

  public Image boardImage;
  public Graphics boardGraphics;

  // The game font.
  public PixelFont font;

  public Cell[] cells;

  public Image[] bubbleImages;
  public Image[] popImages;
  public Image[] particleImages;

  public Vector cluster;

  // The image of the last score gained.
  public Image scoreImage;

  public int scoreX;
  public int scoreY;
  public int scoreTimer;

  /**
   * Game screen is rotated 90 or 270 degrees?
   */
  public boolean landscape = false;

  // True if the display has no or few colors and black and white graphics are used.
  public boolean monochrome = true;

  public int aimAngle;
  public int sine;
  public int cosine;

  public Sprite shooter;
  public int shotColor;
  public Sprite flying;
  public int nextColor;

  // The current velocity of the bubble being shot.
  public int velX;
  public int velY;

  // The current position of the bubble being shot, in fixed-point.
  public int shotX;
  public int shotY;

  // The current position of the flying (next) bubble in fixed point.
  public int currentX;
  public int currentY;

  // The position where the flying bubble should go in fixed point.
  public int targetX;
  public int targetY;

  // The player has cleared the level.
  public boolean levelCleared;

  // Counts up once a bubble has reached the bottom row.
  public int dropTimer;

  // The danger line blinks.
  public boolean blinkOn;

  // The milliseconds interval between bubble drops.
  public int dropInterval;

  // The number of bubbles to add when the ceiling drops.
  public int bubblesPerDrop;

  // The time interval between drops for each level number.
  public static final int[] dropIntervals =
    new int[] {
                20, 18, 15, 15, 14,
                13, 12, 11, 10, 9,
                8, 7, 6, 5
    };

  // The number of bubbles dropped at a time for each level number.
  public static final int[] bubblesPerLevel =
    new int[] {
                5, 5, 5, 6, 6,
                6, 7, 7, 8, 8,
                9, 9, 10, 11
    };

  // Set to true when the current drop has started.
  public boolean dropArmed;

  // The HAZARD! image.
  public Image hazardImage;

  // The drop timer counts down the time between drops.
  public int dropCountdown;

  // The number of bubbles to add in the current drop.
  public int bubblesPending;

  // The number of bubbles added in the current drop.
  public int bubblesDropped;

  // The time collected towards adding the next bubble.
  public int bubbleTimer;

  // The next cell index to check for an empty spot.
  public int nextCellScan;

  // The time the hazard warning has been shown, or -1.
  public int hazardTimer;

  // The sprites for the popping bubbles.
  public Particle[] particles;

  // The number of sprites in use.
  public int particleCount;

  /**
   * The initial patterns for all 12 levels.
   */
  public static final byte[][] levelPatterns =
    {
      new byte[] {
                   1, 1, 0, 0, 0, 0, 1, 1,
                   0, 0, 2, 2, 0, 2, 2, 0,
                   0, 0, 0, 3, 3, 0, 0, 0,
                   0, 0, 4, 4, 0, 4, 4, 0,
                   5, 5, 0, 0, 0, 0, 5, 5,
                   0, 0, 0, 0, 0, 0, 0, 0,},
      new byte[] {
                   6, 6, 6, 6, 5, 5, 5, 5,
                   6, 0, 2, 3, 1, 4, 0, 5,
                   6, 0, 1, 4, 3, 2, 0, 5,
                   6, 0, 4, 3, 2, 1, 0, 5,
                   0, 0, 0, 0, 0, 0, 0, 0,
                   0, 0, 0, 0, 0, 0, 0, 0,},
      new byte[] {
                   1, 1, 0, 4, 0, 1, 1, 0,
                   2, 0, 0, 4, 4, 0, 0, 2,
                   2, 0, 0, 5, 0, 0, 2, 0,
                   2, 0, 0, 5, 5, 0, 0, 2,
                   2, 0, 0, 0, 0, 0, 2, 0,
                   1, 0, 0, 0, 0, 0, 0, 1,},
      new byte[] {
                   2, 2, 2, 0, 2, 2, 2, 0,
                   2, 3, 3, 0, 0, 3, 3, 2,
                   2, 4, 0, 0, 0, 4, 2, 0,
                   0, 5, 6, 6, 6, 6, 5, 0,},
      new byte[] {
                   6, 0, 0, 4, 0, 0, 5, 0,
                   6, 6, 0, 4, 4, 0, 5, 5,
                   2, 0, 3, 3, 3, 0, 2, 0,
                   1, 1, 0, 0, 0, 0, 1, 1,},
      new byte[] {
                   3, 3, 3, 3, 1, 1, 1, 1,
                   0, 2, 2, 2, 4, 4, 4, 0,
                   0, 0, 1, 1, 3, 3, 0, 0,
                   0, 0, 0, 4, 4, 0, 0, 0,},
      new byte[] {
                   0, 0, 0, 1, 0, 0, 0, 0,
                   0, 0, 0, 3, 1, 0, 0, 0,
                   0, 0, 3, 2, 1, 0, 0, 0,
                   0, 0, 3, 2, 4, 0, 0, 0,
                   0, 0, 0, 5, 0, 0, 0, 0,
                   0, 0, 0, 6, 4, 0, 0, 0,
                   0, 0, 1, 2, 3, 0, 0, 0,},
      new byte[] {
                   4, 5, 2, 6, 5, 4, 5, 2,
                   3, 5, 4, 2, 4, 5, 2, 3,
                   5, 4, 5, 2, 3, 5, 4, 2,
                   1, 2, 3, 4, 5, 6, 1, 2,
                   1, 2, 3, 4, 5, 6, 1, 2,
                   1, 2, 3, 4, 5, 6, 1, 2,},
      new byte[] {
                   1, 2, 2, 3, 2, 2, 1, 0,
                   1, 1, 2, 3, 3, 2, 1, 1,
                   6, 6, 6, 0, 6, 6, 6, 0,
                   1, 1, 0, 5, 5, 0, 1, 1,
                   4, 0, 0, 5, 0, 0, 4, 0,
                   4, 1, 0, 6, 6, 0, 1, 4,
                   1, 0, 0, 5, 0, 0, 1, 0,
                   1, 0, 0, 6, 6, 0, 0, 1,},
      new byte[] {
                   1, 0, 2, 0, 3, 0, 4, 0,
                   1, 1, 2, 2, 3, 3, 4, 4,
                   1, 0, 2, 0, 3, 0, 4, 0,
                   0, 0, 5, 0, 0, 6, 0, 0,
                   0, 5, 5, 0, 6, 6, 0, 0,
                   0, 0, 5, 0, 0, 6, 0, 0,
                   1, 2, 3, 4, 3, 2, 1, 0,},
      new byte[] {
                   0, 0, 0, 1, 2, 0, 0, 0,
                   0, 0, 4, 5, 5, 5, 4, 0,
                   0, 5, 3, 3, 2, 2, 5, 0,
                   0, 0, 0, 0, 6, 0, 0, 0,
                   0, 0, 1, 1, 2, 2, 0, 0,
                   0, 0, 6, 6, 0, 6, 6, 0,
                   0, 1, 1, 0, 0, 1, 1, 0,},
      new byte[] {
                   1, 0, 5, 0, 3, 0, 2, 1,
                   4, 2, 2, 4, 4, 2, 2, 4,
                   2, 1, 2, 1, 2, 1, 2, 1,
                   4, 2, 4, 2, 4, 2, 4, 4,
                   2, 2, 2, 1, 1, 2, 1, 1,
                   4, 2, 4, 4, 4, 4, 2, 4,
                   1, 2, 1, 1, 2, 1, 2, 1,
                   4, 2, 4, 4, 4, 2, 2, 4,
                   1, 1, 1, 1, 1, 1, 1, 1,},};

  public boolean isLevelWon()
  {
    if (levelCleared && particleCount == 0)
      return true;
    else
      return false;
  }

  public boolean isDropping()
  {
    if (dropTimer <= 2000)
      return false;
    else
      return true;
  }

  public BubbleGame(Main midlet)
  {
    this.midlet = midlet;
    shooter = new Sprite();
    flying = new Sprite();
    cluster = new Vector();
    font = new PixelFont();

    int poolSize = 10;
    particles = new Particle[poolSize];
    for (int i = 0; i < poolSize; i++)
      particles[i] = new Particle(i);

    // Use the landscape layout on small screens that are wider than tall.
    int canvasWidth = this.midlet.canvas.getWidth();
    int canvasHeight = this.midlet.canvas.getHeight();
    if (canvasWidth < 51
      || canvasHeight < 90)
    {
      if (canvasHeight < canvasWidth)
        landscape = true;
    }

    // Use black and white on displays with no or few colors.
    monochrome = false;
    if (!Display.getDisplay(this.midlet).isColor()
      || Display.getDisplay(this.midlet).numColors() <= 8)
      monochrome = true;

    // The background is white in black and white mode and black otherwise.
    font.backgroundColor = this.midlet.backgroundColor = monochrome ? 0xffffff : 0x000000;

    // Create the board-sized image to draw bubbles on.
    boardImage = Image.createImage(4 + (landscape ? 90 : 51), 4 + (landscape ? 51 : 90));
    boardGraphics = boardImage.getGraphics();
    boardGraphics.setColor(this.midlet.backgroundColor);
    boardGraphics.fillRect(0, 0, 4 + (landscape ? 90 : 51), 4 + (landscape ? 51 : 90));

    // Draw the frame rectangle.
    boardGraphics.setColor(monochrome ? 0x000000 : 0xff0000);
    for (int i = 0; i < 1; i++)
    {
      int w = 54 - (i * 2);
      int h = 93 - (i * 2);
      boardGraphics.drawRect(i, i, landscape ? h : w, landscape ? w : h);
    }

    // Break the bubble images in pieces and create frames.
    String bubblesFile = monochrome ? "/images/bubbles.png" : "/images/bubbles_c.png";
    SpriteSheet sheet = new SpriteSheet(bubblesFile, 6, 6);

    bubbleImages = sheet.getFrameRange(0, 6);
    popImages = sheet.getFrameRange(6, 4);

    // The particle sprites are either 2x2 or 1x1 pixels.
    particleImages = new Image[2];

    Image bigParticle = Image.createImage(2, 2);
    Graphics g = bigParticle.getGraphics();
    g.setColor(monochrome ? 0x000000 : 0xFFFFFF);
    g.fillRect(0, 0, 2, 2);
    particleImages[0] = bigParticle;

    Image smallParticle = Image.createImage(1, 1);
    g = smallParticle.getGraphics();
    g.setColor(monochrome ? 0x000000 : 0xFFFFFF);
    g.fillRect(0, 0, 1, 1);
    particleImages[1] = smallParticle;

    String hazard = "HAZARD!";
    hazardImage = Image.createImage(font.stringWidth(hazard) + 1, font.glyphHeight + 2);
    g = hazardImage.getGraphics();
    g.setColor(this.midlet.backgroundColor);
    g.fillRect(0, 0, font.stringWidth(hazard) + 1, font.glyphHeight + 2);
    font.textColor = monochrome ? 0x000000 : 0xFFDDAA;
    font.drawString(hazard, 1, 1, g);

    cells = new Cell[96];
    for (int i = 95; i >= 0; i--)
      cells[i] = new Cell(i % 8, i / 8);
  }

  // Returns true if the shot bubble is close enough to touch the specified cell.
  private boolean touches(int x, int y)
  {
    // Bubbles are 6 pixels wide, so a squared center distance below 36 means the shot overlaps the
    // cell.
    if (distanceSquared(x, y) >= 36)
      return false;

    return true;
  }

  // Returns the squared distance from the shot bubble to the cell.
  private int distanceSquared(int x, int y)
  {
    // Gives the cell position in board pixels; even rows add 3 pixels of offset. The shot position
    // is fixed point with 12 fraction bits, so it is shifted down by 12.
    int cellX = x * 6 + 2 + ((y & 1) == 0 ? 3 : 0);
    int cellY = y * 6 + 2;
    int dx = cellX - (shotX >> 12);
    int dy = cellY - (shotY >> 12);

    return dx * dx + dy * dy;
  }

  // Returns true if the specified cell has a neighbor.
  private boolean hasNeighbor(int x, int y)
  {
    byte[] neighbors;

    if ((y & 1) == 0)
    {
      neighbors = evenNeighbors;
    }
    else
    {
      neighbors = oddNeighbors;
    }

    for (int i = 0; i < neighbors.length; i += 2)
    {
      if (isFilled(x + neighbors[i], y + neighbors[i + 1]))
        return true;
    }

    return false;
  }

  private boolean isFilled(int x, int y)
  {
    // Cells outside the 8 by 12 grid count as empty, so callers may probe beyond the edges.
    if (x < 0 || x >= 8 || y < 0 || y >= 12)
      return false;

    return cells[y * 8 + x].active;
  }

  /**
   * Negative levels become level 0 and higher ones wrap around the 12 patterns; the drop tables
   * clamp to their last entry, so levels past 13 keep the fastest drop.
   */
  public void setLevel(int level)
  {
    if (level < 0)
      level = 0;
    dropInterval = 1000 * dropIntervals[Math.min(level, dropIntervals.length - 1)];
    bubblesPerDrop = bubblesPerLevel[Math.min(level, bubblesPerLevel.length - 1)];
    level %= levelPatterns.length;

    for (int i = levelPatterns[level].length - 1; i >= 0; i--)
    {
      // Pattern value 0 gives color -1 and an empty cell; values 1 to 6 become colors 0 to 5.
      cells[i].color = levelPatterns[level][i] - 1;
      cells[i].active = cells[i].color >= 0;
    }
    // Rows past the end of the pattern are cleared, because shorter patterns leave the rest of the
    // 96 cells as they were.
    for (int i = levelPatterns[level].length; i < 96; i++)
    {
      cells[i].active = false;
    }

    reset();
  }

  public void reset()
  {
    setAim(0);
    scoreTimer = 0;
    particleCount = 0;
    shooter.visible = flying.visible = false;
    velY = 0;
    blinkOn = false;
    levelCleared = false;
    dropTimer = 0;
    resetDrop();
    hazardTimer = -1;

    // Redraws every cell, so it must run after the cells are set up.
    for (int i = 95; i >= 0; i--)
      drawBubble(i);
  }

  private void resetDrop()
  {
    dropCountdown = dropInterval;
    bubblesDropped = 0;
    bubbleTimer = 0;
    nextCellScan = 0;
    bubblesPending = bubblesPerDrop;
    dropArmed = false;
  }

  private void drawDangerLine()
  {
    // Add a warning red danger line.
    boardGraphics.setColor(monochrome ? 0x000000 : 0xff0000);
    int x1 = 0;
    int y1 = 68;
    int x2 = 55;
    int y2 = 0;
    if (landscape)
    {
      x1 = 25;
      y1 = 0;
      y2 = x2;
      x2 = 0;
    }
    boardGraphics.drawLine(x1, y1, x1 + x2, y1 + y2);
  }

  /** Draws a bubble inside a board cell. */
  public void drawBubble(int index)
  {
    Cell cell = cells[index];
    int x = 2 + cell.x * 6 + ((cell.y & 1) == 0 ? 3 : 0);
    int y = 2 + cell.y * 6;

    // Rotate the coordinates for landscape mode.
    if (landscape)
    {
      int t = x;
      // Rotates the coordinates for landscape; 88 matches the offset used by setPosition so
      // bubbles and sprites line up.
      x = 84 + 4 - y;
      y = t;
    }

    if (cell.active)
      boardGraphics.drawImage(bubbleImages[cell.color], x, y, Graphics.TOP | Graphics.LEFT);
    else
    {
      boardGraphics.setColor(midlet.backgroundColor);
      boardGraphics.fillRect(x, y, 6, 6);

      // Draw the danger line if needed.
      if (index >= 88)
        drawDangerLine();
    }
  }

  /** Sets the aim angle, clamped to the allowed range. */
  private void setAim(int angle)
  {
    aimAngle = angle;
    // Limits the aim to plus or minus 4289 in FixedMath angle units so the shot cannot go close to
    // horizontal.
    if (aimAngle < -4289)
      aimAngle = -4289;
    else if (aimAngle > 4289)
      aimAngle = 4289;
    cosine = FixedMath.cos(aimAngle);
    sine = FixedMath.sin(aimAngle);
  }

  public void update(int frameTime, Input input)
  {
    // Timers at zero stay stopped; setting them to 1 starts them, and after that they count up in
    // milliseconds.
    if (dropTimer > 0)
      dropTimer += frameTime;
    if (scoreTimer > 0)
      scoreTimer += frameTime;
    dropCountdown -= frameTime;
    if (hazardTimer >= 0)
      hazardTimer += frameTime;

    if (input.left || input.up)
    {
      // Input easing for aiming.
      if ((!landscape && input.left)
        || (landscape && input.up))
        setAim(aimAngle - frameTime * 6);
      else
        setAim(aimAngle - frameTime * 2);
    }
    else if (input.right || input.down)
    {
      if ((!landscape && input.right)
        || (landscape && input.down))
        setAim(aimAngle + frameTime * 6);
      else
        setAim(aimAngle + frameTime * 2);
    }

    // Check if it is time for new bubbles to be added.
    if (dropCountdown <= 0
      && velY == 0
      && !levelCleared)
    {
      if (!dropArmed)
      {
        hazardTimer = 0;
        dropArmed = true;
      }

      if (bubblesDropped < bubblesPending)
      {
        bubbleTimer += frameTime;
        if (bubblesDropped == 0)
          bubbleTimer += 120;

        while (bubbleTimer >= 120 && bubblesDropped < bubblesPending)
        {
          // Replace next empty spot with a random bubble.
          int index = nextCellScan;
          // Scans forward from where the last bubble was placed; bubblesDropped still goes up when
          // the grid is full, so the loop ends.
          while (index < 96 && cells[index].active)
            index++;

          if (index < 96)
          {
            cells[index].color = pickColor();
            cells[index].active = true;
            drawBubble(index);
            spawnPop(index % 8, index / 8, popImages, true);
            nextCellScan = index + 1;
          }

          bubbleTimer -= 120;
          bubblesDropped++;
        }
      }
      else
      {
        // Be ready to drop again.
        resetDrop();
        // Checks for danger only once the whole drop is done.
        checkDanger();
      }
    }
    else if (input.fire
      && shooter.visible
      && velY == 0)
    {
      // The shot goes along the aim vector; up the screen is negative y.
      velX = sine;
      velY = -cosine;
    }

    loadNextBubble();
    updateShooter(frameTime);
    updateTarget();
    updateShot(frameTime);
    updateParticles(frameTime);
  }

  private void updateParticles(int frameTime)
  {
    Particle particle;
    // Iterates downward because releaseParticle swaps the last active particle into the freed
    // slot; going down means the swapped-in one has already been updated this frame.
    for (int i = particleCount - 1; i >= 0; i--)
    {
      particle = particles[i];

      particle.update(frameTime, this);

      // Is the particle below the board?
      if (particle.y >= 102 << 12)
        particle.visible = false;

      if (!particle.visible)
        releaseParticle(particle);
    }
  }

  private void updateShooter(int frameTime)
  {
    // Ease the next bubble to the target.
    int s = frameTime * 300;
    int dx = targetX - currentX;
    int dy = targetY - currentY;

    if (dx > 0)
      currentX += dx < s ? dx : s;
    else if (dx < 0)
      currentX -= -dx < s ? -dx : s;

    if (dy > 0)
      currentY += dy < s ? dy : s;
    else if (dy < 0)
      currentY -= -dy < s ? -dy : s;

    setPosition(flying, currentX, currentY);
  }

  private void updateShot(int frameTime)
  {
    // Update the moving bubble.
    if (velY != 0
      && shooter.visible)
    {
      // The bubble is moving.
      int len = frameTime * 300;
      // Splits the move into steps of at most 4096 units, about one pixel at the velocity scale,
      // so a long frame cannot jump through a bubble.
      while (len > 0)
      {
        // Handle the movement as a sequence of smaller movements.
        int delta;
        if (len > 1 * 64 * 64)
          delta = 1 * 64 * 64;
        else
          delta = len;
        len -= delta;

        int moveX = (velX * delta) >> 12;
        int moveY = (velY * delta) >> 12;

        // Move horizontally.
        shotX += moveX;

        // Move vertically.
        shotY += moveY;

        boolean hit = collidesWithGrid();

        // Check if the bubble has reached the top of the grid.
        if (!hit
          && (shotY >> 12) < 2)
          hit = true;

        if (!hit)
        {
          // Bounce off the side walls.
          if (shotX <= (2 << 12))
          {
            velX = -velX;
            shotX = (4 << 12) - shotX;
          }
          else if (shotX >= (48 << 12))
          {
            velX = -velX;
            shotX = (96 << 12) - shotX;
          }
          continue;
        }

        // The bubble will hit now, step back to the last free position.
        shotX -= moveX;
        shotY -= moveY;

        // Find the cell rows touched by the bubble.
        int pixelY = (shotY >> 12) - 2;
        int cellY = pixelY / 6;
        int bottomY = (pixelY + 6 - 1) / 6;

        if (cellY < 12)
        {
          // The center of the bubble: (x+3, y+3). Convert to cell x.
          int x = ((shotX >> 12) - 2) - ((cellY & 1) == 0 ? 3 : 0);

          // The possible four neighbors of the shot bubble.
          int topY;
          int leftX;
          int rightX;
          topY = cellY;

          leftX = x / 6;
          rightX = (x + 6 - 1) / 6;
          touchRows[0] = topY;
          touchCols[0] = leftX;
          touchRows[1] = topY;
          touchCols[1] = rightX;

          int dx = x + ((cellY & 1) == 0 ? 3 : -3);
          leftX = dx / 6;
          rightX = (dx + 6 - 1) / 6;

          touchRows[2] = bottomY;
          touchCols[2] = leftX;
          touchRows[3] = bottomY;
          touchCols[3] = rightX;

          // Find the touching cell that is closest to the shot bubble center.
          int closestIndex = -1;
          // Only candidates closer than 360 squared pixels are taken, so a very far cell is never
          // chosen.
          int closestDist = 360;
          for (int i = 0; i < 4; i++)
          {
            int row = touchRows[i];
            int col = touchCols[i];
            int index = row * 8 + col;
            int dist;

            if (col < 0
              || col >= 8
              || row < 0
              || row >= 12
              || cells[index].active
              || (dist = distanceSquared(col, row)) >= closestDist)
              continue;

            // A candidate must touch a bubble or be in the top row, so the placed bubble is never
            // left floating.
            if (!hasNeighbor(col, row)
              && !(row == 0))
              continue;

            closestDist = dist;
            closestIndex = index;
          }

          if (closestIndex < 0)
          {
            System.out.println("*********** OUCH! Closest index is " + closestIndex);
          }
          else
          {
            // Good, free spot found. Add the bubble.
            Cell cell = cells[closestIndex];
            cell.active = true;
            cell.color = shotColor;
            drawBubble(closestIndex);

            // Pop the same color bubble cluster.
            collectSame(closestIndex, cluster);

            if (cluster.size() >= 3)
            {
              // The score is read before the pops so the shown score covers both the matched
              // cluster and any bubbles that fall.
              int score = midlet.score;
              // Remove the same color bubbles.
              popCluster(cluster);

              // Drop bubbles without same color clusters.
              dropDetached(cluster);

              // Add score image for the whole destruction thing.
              showScore(midlet.score - score, (shooter.posX >> 12) + 3, (shooter.posY >> 12) + 3);
              // Check if the level is cleared.
              checkCleared();
            }

            // Check if the level is in danger.
            checkDanger();
          }
        }
        else
        {
          System.out.println("******* OUCH! LEVEL IS OVERFULL!!!!");
        }

        // Stop the bubble.
        velY = 0;
        shooter.visible = false;
        break;
      }

      setPosition(shooter, shotX, shotY);
    }
  }

  private void popCluster(Vector cluster)
  {
    Cell cell;
    int x;
    int y;
    int index;

    // Add the score for the cluster.
    midlet.addComboScore(cluster.size());

    // Remove the cluster.
    for (int i = cluster.size() - 1; i >= 0; i--)
    {
      cell = (Cell)cluster.elementAt(i);
      x = cell.x;
      y = cell.y;
      index = y * 8 + x;

      spawnPop(x, y, popImages, false);

      cells[index].active = false;
      drawBubble(index);
    }
  }

  private void spawnPop(int x, int y, Image[] images, boolean spark)
  {
    // Add the popping effect.
    Particle effect = newParticle();
    effect.setFrames(images);
    // With two particle images this gives a play rate of 8.
    effect.setPlayRate(Math.max(1, (particleImages.length * 1000) / 250));
    effect.velocityY = effect.velocityX = 0;
    effect.x = ((x * 6 + 2 + ((y & 1) == 0 ? 3 : 0)) << 12);
    effect.y = ((y * 6 + 2) << 12);
    setPosition(effect, effect.x, effect.y);

    if (spark)
    {
      // Add fly off particles.
      for (int i = 0; i < 4; i++)
      {
        Particle p = newParticle();
        p.setFrames(particleImages);
        p.setPlayRate(Math.max(1, (particleImages.length * 1000) / 350));
        // Each part is (random % 400) - 200 plus (random % 200) - 100. Java % keeps the sign of a
        // negative random, so the spread can be wider than -300 to 300.
        p.velocityX = (rng.nextRandom() % (400))
                      - (400 / 2)
                      + (rng.nextRandom() % (200))
                      - (200 / 2);

        p.velocityY = (rng.nextRandom() % (400))
                      - (400 / 2)
                      + (rng.nextRandom() % (200))
                      - (200 / 2);

        p.x = effect.x + 3;
        p.y = effect.y + 3;
        setPosition(p, p.x, p.y);
      }
    }
  }

  public final Vector popList = new Vector();

  private void dropDetached(Vector cluster)
  {
    Cell cell;
    int x;
    int y;
    int index;

    for (int z = cluster.size() - 1; z >= 0; z--)
    {
      // For each bubble in the same color cluster ...
      cell = (Cell)cluster.elementAt(z);
      x = cell.x;
      y = cell.y;
      byte[] neighbors = ((y & 1) == 0)
        ? evenNeighbors
        : oddNeighbors;

      for (int i = 0; i < neighbors.length; i += 2)
      {
        // .. for each neighbor of that bubble ..
        int nx = x + neighbors[i];
        int ny = y + neighbors[i + 1];
        index = ny * 8 + nx;

        // collectCluster returns true only when the group does not reach row 0; such a group is
        // removed and falls.
        if (nx < 0
          || nx >= 8
          || ny < 0
          || ny >= 12
          || !cells[index].active
          || !collectCluster(index, popList))
          continue;

        // .. if the cluster is not connected to the ceiling then it must pop.
        // Count the points for the whole destruction sequence.
        midlet.addBonus(popList.size());

        for (int j = popList.size() - 1; j >= 0; j--)
        {
          // ... and each popping bubble in each detached cluster.
          Cell popped = (Cell)popList.elementAt(j);
          int px = popped.x;
          int py = popped.y;
          int pindex = py * 8 + px;

          // Add falling particle.
          Particle effect = newParticle();
          effect.setFrame(bubbleImages[popped.color]);
          effect.startLoop();
          effect.velocityX = 0;
          // abs after % gives 0 to 199, so the fall speed is 200 to 499.
          effect.velocityY = 300 + Math.abs(rng.nextRandom() % 200) - 100;
          effect.x = ((px * 6 + 2 + ((py & 1) == 0 ? 3 : 0)) << 12);
          effect.y = ((py * 6 + 2) << 12);
          setPosition(effect, effect.x, effect.y);

          cells[pindex].active = false;
          drawBubble(pindex);
        }
      }
    }
  }

  private void showScore(int score, int centerX, int top)
  {
    if (score <= 0)
      return;

    String scoreString = Integer.toString(score);

    // Add the score with expiration timer.
    scoreImage = Image.createImage(font.stringWidth(scoreString) + 1, font.glyphHeight + 2);

    // Create the temporary score graphic with the correct background.
    Graphics g = scoreImage.getGraphics();
    g.setColor(midlet.backgroundColor);
    g.fillRect(0, 0, font.stringWidth(scoreString) + 1, font.glyphHeight + 2);

    // Black text in black and white mode.
    font.textColor = monochrome ? 0x000000 : 0x88FF22;

    font.drawString(scoreString, 1, 1, g);
    scoreTimer = 1;

    // Align at the specified center X.
    scoreX = centerX;
    scoreY = top;
  }

  private void checkCleared()
  {
    // Check if the level is cleared - are all the cells of the top row empty?
    boolean cleared = true;
    for (int i = 0; i < 8; i++)
    {
      if (cells[i].active)
        cleared = false;
    }

    if (cleared)
      levelCleared = true;
  }

  private void checkDanger()
  {
    // Check if the lowest row is occupied.

    if (dropTimer == 0)
    {
      // Danger close!
      for (int i = (12 - 1) * 8; i < 96; i++)
      {
        if (cells[i].active)
        {
          dropTimer = 1;
          break;
        }
      }
    }
  }

  // The rows and columns of the cells touched by the shot bubble.
  public int[] touchRows = new int[4];
  public int[] touchCols = new int[4];

  /** Collects the cells connected to the cell; returns true if they do not reach the top row. */
  public boolean collectCluster(int index, Vector cluster)
  {
    int x = index % 8;
    int y = index / 8;

    // The visit phase.
    clearVisited();
    cluster.removeAllElements();
    int top = floodFill(index, x, y, y, cluster);

    // Top is the smallest row reached; 0 means the group is attached to the ceiling.
    if (top <= 0)
    {
      // The cluster is connected to the ceiling.
      return false;
    }

    return true;
  }

  /**
   * Recursive depth-first fill over active cells that are not flagged; flags must be cleared
   * first. It returns the lowest row number found.
   */
  private int floodFill(int index, int x, int y, int top, Vector cluster)
  {
    Cell cell = cells[index];
    cluster.addElement(cell);
    cell.flagged = true;

    // Check the neighbors.
    byte[] neighbors;

    if ((y & 1) == 0)
    {
      neighbors = evenNeighbors;
    }
    else
    {
      neighbors = oddNeighbors;
    }

    for (int i = 0; i < neighbors.length; i += 2)
    {
      int nx = x + neighbors[i];
      int ny = y + neighbors[i + 1];
      int nindex = ny * 8 + nx;

      if (nx < 0
        || nx >= 8
        || ny < 0
        || ny >= 12
        || !cells[nindex].active
        || cells[nindex].flagged)
        continue;

      int newTop = floodFill(nindex, nx, ny, ny < top ? ny : top, cluster);
      if (newTop < top)
        top = newTop;
    }

    return top;
  }

  /** Collects all connected components of the same color. */
  public void collectSame(int index, Vector cluster)
  {
    int x = index % 8;
    int y = index / 8;

    // The visit phase.
    clearVisited();
    cluster.removeAllElements();
    floodSame(index, x, y, cluster);
  }

  /**
   * Same as floodFill, but only follows neighbors with the same color as the current cell.
   */
  private void floodSame(int index, int x, int y, Vector cluster)
  {
    Cell cell = cells[index];
    cluster.addElement(cell);
    cell.flagged = true;

    // Check the neighbors.
    byte[] neighbors;

    if ((y & 1) == 0)
    {
      neighbors = evenNeighbors;
    }
    else
    {
      neighbors = oddNeighbors;
    }

    for (int i = 0; i < neighbors.length; i += 2)
    {
      int nx = x + neighbors[i];
      int ny = y + neighbors[i + 1];
      int nindex = ny * 8 + nx;

      if (nx < 0
        || nx >= 8
        || ny < 0
        || ny >= 12
        || !cells[nindex].active
        || cells[nindex].color != cell.color
        || cells[nindex].flagged)
        continue;

      floodSame(nindex, nx, ny, cluster);
    }
  }

  private void clearVisited()
  {
    // Clear the visit flags.
    for (int i = 95; i >= 0; i--)
      cells[i].flagged = false;
  }

  private boolean collidesWithGrid()
  {
    boolean collision = false;

    // Collide with the board.
    // Cell positions are always measured in the center.
    int pixelY = (shotY >> 12) - 2;
    int cellY = pixelY / 6;
    if (cellY < 0 || cellY >= 12)
      return false;

    int x = ((shotX >> 12) - 2) - ((cellY & 1) == 0 ? 3 : 0);
    int leftX = x / 6;
    int rightX = (x + 6 - 1) / 6;
    // Tests the two cells in the shot's row that its horizontal span could overlap, and only
    // counts those that are filled and overlapping.
    if ((isFilled(leftX, cellY) && touches(leftX, cellY))
      || (isFilled(rightX, cellY) && touches(rightX, cellY)))
      collision = true;

    // Check the lower cells with a moved x.
    int cellY2 = (pixelY + 6 - 1) / 6;
    if (cellY2 == cellY || cellY2 >= 12)
      return collision;

    // The next row is shifted by half a cell the other way, so x moves by 3 pixels before the
    // columns are worked out.
    x += ((cellY & 1) == 0 ? 3 : -3);
    leftX = x / 6;
    rightX = (x + 6 - 1) / 6;
    if ((isFilled(leftX, cellY2) && touches(leftX, cellY2))
      || (isFilled(rightX, cellY2) && touches(rightX, cellY2)))
      collision = true;

    return collision;
  }

  private void loadNextBubble()
  {
    if (flying.visible)
      return;

    nextColor = pickColor();
    flying.setFrame(bubbleImages[nextColor]);
    flying.visible = true;

    // Update the bubble image and position.
    currentX = 2 << 12;
    currentY = 94 << 12;
    targetX = currentX;
    targetY = 86 << 12;
  }

  private void updateTarget()
  {
    // Check if we need to arm the shooter.
    boolean coincide = targetX == currentX && targetY == currentY;
    // 24 by 86 pixels, in fixed point, is the shooter position; the next bubble first eases to 2
    // by 86, then here, then arms.
    boolean shooterEmpty = targetX == 24 * 4096 && targetY == 86 * 4096;

    if (velY == 0
      && !shooter.visible
      && !levelCleared
      && dropTimer <= 0)
    {
      // The target changes only after the bubble has arrived, so easing always finishes before the
      // bubble is armed.
      if (coincide)
      {
        if (!shooterEmpty)
        {
          targetX = 24 * 4096;
          targetY = 86 * 4096;
        }
        else
        {
          // Arm shooter.
          shotColor = nextColor;
          shooter.setFrame(bubbleImages[shotColor]);
          shooter.visible = true;
          shotX = currentX;
          shotY = currentY;
          setPosition(shooter, shotX, shotY);

          // Hide the temporary 'flying' next bubble image.
          flying.visible = false;
        }
      }
    }
  }

  public void setPosition(Sprite sprite, int x, int y)
  {
    if (landscape)
    {
      // Rotate the coordinates for landscape mode.
      sprite.posY = x;
      sprite.posX = -y + (88 << 12);
    }
    else
    {
      sprite.posX = x;
      sprite.posY = y;
    }
  }

  /** Picks a random color among the colors in play. */
  private int pickColor()
  {
    int j = 0;

    // Pick a random bubble color from the existing colors.
    for (int i = 5; i >= 0; i--)
      colorPresent[i] = false;
    for (int i = 95; i >= 0; i--)
    {
      if (cells[i].active)
        colorPresent[cells[i].color] = true;
    }

    // Include the "flying" bubble color.
    if (flying.visible)
      colorPresent[nextColor] = true;

    for (int i = 5; i >= 0; i--)
    {
      if (colorPresent[i])
        presentColors[j++] = i;
    }

    // With no colors on the board and no flying bubble, color 0 is used.
    if (j == 0)
      return 0;
    return presentColors[Math.abs(rng.nextRandom()) % j];
  }

  public boolean[] colorPresent = new boolean[6];
  public int[] presentColors = new int[6];

  public void paintAim(Graphics g)
  {
    // Create the points for the line segment.
    int startX = landscape ? 4 + 1 : 24 + 3;
    int startY = landscape ? 24 + 3 : 88;

    int dx = landscape ? cosine : sine;
    int dy = landscape ? sine : -cosine;
    // Aim vector times 3072, shifted down by 20 bits, makes a short aim line.
    int endX = ((dx * 512) * 6) >> 20;
    int endY = ((dy * 512) * 6) >> 20;

    g.setColor(monochrome ? 0x000000 : 0xFFFF);
    g.drawLine(startX, startY, startX + endX, startY + endY);

    // Game-over blink logic.
    if (dropTimer > 0)
    {
      // Blinks on for about half of each 300 ms period; only changes are drawn so the board image
      // is not redrawn every frame.
      boolean blink = (dropTimer % 300) <= 150;
      if (blink != blinkOn)
      {
        blinkOn = blink;

        if (blinkOn)
        {
          // Restore the bubbles in the last row.
          for (int i = (12 - 1) * 8; i < 96; i++)
          {
            if (cells[i].active)
              drawBubble(i);
          }
        }
        else
        {
          // Hide the last row with a solid rectangle.
          boardGraphics.setColor(midlet.backgroundColor);
          if (landscape)
          {
            boardGraphics.fillRect(1 + 18 + 1, 2, 8 * 6 / 8, 51);
          }
          else
          {
            boardGraphics.fillRect(2, 68, 51, 6);
          }

          // Make the danger line re-blink.
          drawDangerLine();
        }
      }
    }
  }

  public void paintScore(Graphics g)
  {
    // Draw any active score counter.
    if (scoreTimer > 2500)
      scoreTimer = 0;
    else if (scoreTimer > 0)
      g.drawImage(scoreImage, scoreX, scoreY - (65 * (scoreTimer - 1)) / (256 * 16), Graphics.HCENTER | Graphics.VCENTER);

    // Show incoming HAZARD.
    if (hazardTimer >= 0)
    {
      int hazardHeight = landscape ? 27 : 47;
      // The HAZARD text rises for 700 ms, stays for 800 ms, rises for 500 ms more, then the timer
      // goes back to -1.
      if (hazardTimer <= 700)
        hazardHeight = (hazardHeight * (hazardTimer)) / 700;
      else if (hazardTimer <= 700 + 800)
      {
        // Hold at current level.
      }
      else if (hazardTimer <= 2000)
        hazardHeight += (hazardHeight * (hazardTimer - 700 - 800)) / 500;
      else
        hazardTimer = -1;

      if (hazardTimer >= 0)
        g.drawImage(hazardImage, 2 + (landscape ? 90 : 51) / 2, 2 + 2 + (landscape ? 51 : 90) - hazardHeight, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  /**
   * Hands out the first inactive slot of the pool and grows it when full, e.g. 10 slots become 25;
   * the new sprites are registered with the midlet, the first ten made in the constructor are not.
   */
  public Particle newParticle()
  {
    // Return the next available sprite.
    if (particleCount == particles.length)
    {
      // Expand the array.
      Particle[] temp = new Particle[(particles.length * 2) + 5];
      // Only the active prefix is copied; every slot from particleCount up is replaced by a fresh
      // sprite whose slot equals its index.
      System.arraycopy(particles, 0, temp, 0, particleCount);
      for (int i = particleCount; i < temp.length; i++)
      {
        temp[i] = new Particle(i);
        this.midlet.addSprite(temp[i]);
      }
      particles = temp;
    }
    particles[particleCount].visible = true;
    return particles[particleCount++];
  }

  /**
   * Removes a particle from the active prefix in O(1) by swapping it with the last active slot;
   * slot holds each sprite's array index and must stay equal to it after the swap, or a later
   * release would swap the wrong slot.
   */
  public void releaseParticle(Particle particle)
  {
    particle.visible = false;
    particleCount--;

    // When the released particle is already the last active slot, no swap is needed; its slot
    // already equals the new count.
    if (particle.slot < particleCount)
    {
      Particle tmp = particles[particleCount];
      particles[particleCount] = particle;
      particles[particle.slot] = tmp;
      tmp.slot = particle.slot;
      particle.slot = particleCount;
    }
  }
}

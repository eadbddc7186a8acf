/*
 * Runs the game as a MIDlet. The constructor picks a display driver, sizes the content area and
 * loads the three stored high scores, and startApp starts one thread. That thread's run loop paces
 * frames, applies pending state changes and asks for repaints. Drawing happens in paint: before
 * initialization it draws a ring-shaped loading screen, and afterwards it calls paintState once
 * per state and updateState on every requested frame, both dispatching to abstract hooks a
 * subclass supplies. State moves through integer codes (0 title, 3 level start, 1 play, 4 level
 * cleared, 2 game over, 5 name entry) by way of nextState, which run applies with changeState.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import fendario.drivers.CanvasDriver;
import fendario.drivers.DisplayDriver;

/**
 * Subclasses fill in the abstract init, level-start and per-state paint and update hooks; this
 * class is the MIDlet, the game thread's body and the command listener for the canvas and for
 * every form it shows.
 */
public abstract class GameEngine extends MIDlet implements Runnable,
        CommandListener {

    /**
     * Static so that createDriver hands out one shared instance; it is the canvas the whole game
     * draws on and is told about this game in the constructor.
     */
    public static DisplayDriver driver;

    // yield instead of sleeping when the next frame is due within this many ms
    private static final int MIN_YIELD = 15;

    // Thread control
    public Thread gameThread;
    public boolean paused;
    /**
     * Changed by setFrameRate; run adds it to the current time to schedule the next frame.
     */
    public int frameDelay = 33; // 1000/30 = 33 ms per frame (30 fps)
    // Screen values for MIDlet
    public int offsetX, offsetY, contentWidth, contentHeight;
    /**
     * Translation that renderScene sets; applyViewport restores it after other drawing has moved
     * the origin.
     */
    public int viewX, viewY;
    /**
     * Set when the whole screen must be cleared on the next scene render; setContentSize and
     * resumeGame set it and renderScene clears it.
     */
    public boolean needsRedraw;
    public int screenWidth, screenHeight;

    public Command cmdOk, cmdExit, cmdNewGame, cmdContinue, cmdHelp,
            cmdAbout, cmdRecords;

    public Input keys;
    public boolean initialized;
    public boolean levelStarted;

    /**
     * state is the active screen and nextState the requested one; a request made by input,
     * commands or hooks only takes effect when run next calls changeState.
     */
    public int state, nextState;
    /**
     * When true, FIRE skips the title, level-start, level-clear and game-over screens once they
     * have run for more than 500 ms.
     */
    public boolean skipEnabled = true;
    /**
     * Milliseconds since the last changeState, summed from the uncapped frame times in run.
     */
    public int stateTime;
    public Canvas canvas;
    public boolean hasManyColors;
    public Image background;
    public int backgroundColor;
    public int levelNumber;
    public boolean roundRestart;
    public int lives, score;
    /**
     * Refreshed from keys by run on each frame before the repaint that runs the update hooks.
     */
    public Input keyFilter = new Input();
    // number of 1/1000th of a sec spent in this frame:
    public int frameTime;
    /**
     * Reset to 0 by changeState; paint calls paintState only while it is 0, so each state's paint
     * hook runs once, on its first frame, while its update hook runs on every frame.
     */
    public int paintCount;

    /**
     * Null when the canvas is double buffered; paint then draws straight to the screen Graphics.
     */
    public Image offscreen;
    public Graphics offscreenGraphics;

    /**
     * Index in the record tables that the OK command fills with the typed name.
     */
    public static int selectedRecord;
    /**
     * Three high scores ordered from best to worst, with each name at the same index as its score.
     */
    public static int[] recordScores = new int[3];
    public static String[] recordNames = new String[3];

    /**
     * Name field on the congratulations form, created by advanceState and cleared once the OK
     * command stores the record.
     */
    public TextField rName;

    public Vector sprites;

    /**
     * Percent from 0 to 100 to which the loading screen fills its rings; run sets 100 after
     * initMidlet.
     */
    public int loadProgress;

    // extra offset added to the view position
    public int panX, panY;

    /**
     * Order matters here: the driver must exist before the canvas size is read, and the screen
     * size must be known before the offscreen image and the content area are made.
     */
    public GameEngine() {
        driver = createDriver();
        driver.setGame(this);
        canvas = (Canvas) driver;

        this.screenWidth = canvas.getWidth();
        this.screenHeight = canvas.getHeight();

        Display.getDisplay(this).setCurrent(canvas);

        if (!canvas.isDoubleBuffered()) {
            // Without hardware double buffering all drawing goes to this image, which paint
            // copies to the screen.
            offscreen = Image.createImage(screenWidth, screenHeight);
            offscreenGraphics = offscreen.getGraphics();
        }

        hasManyColors = Display.getDisplay(this).isColor()
                && Display.getDisplay(this).numColors() >= 255;

        loadProgress = 0;
        // Paints the loading screen at once, since initialized is still false.
        requestRepaint();

        sprites = new Vector();

        this.keys = new Input();

        setContentSize(screenWidth, screenHeight);

        // Lower priority values are listed first; New game and Continue share 0 because
        // changeState shows only one of them at a time.
        cmdNewGame = new Command("Nuevo juego", Command.SCREEN, 0);
        cmdHelp = new Command("Instrucciones", Command.SCREEN, 1);
        cmdRecords = new Command("Records", Command.SCREEN, 2);
        cmdContinue = new Command("Continuar", Command.SCREEN, 0);
        cmdAbout = new Command("Acerca de", Command.SCREEN, 6);
        cmdExit = new Command("Salir", Command.SCREEN, 7);
        cmdOk = new Command("OK", Command.SCREEN, 8);

        // Commands on the canvas and on every form from showMessage come back to commandAction.
        canvas.setCommandListener(this);

        String txt = this.loadText("s", null);

        if (txt != null) {
            String[] params = splitString(txt, '|');
            // The stored text begins with '|', so its first split element is empty and reading
            // starts at index 1. Example: '|120,ANA|80,LU|0,|' gives scores 120, 80, 0 and names
            // ANA, LU and an empty name.
            int index = 1;
            for (int i = 0; i < 3; i++) {
                String rec = params[index++];
                int pos = rec.indexOf(',');
                recordScores[i] = Integer.parseInt(rec.substring(0, pos));
                recordNames[i] = rec.substring(pos + 1);
            }
        } else {
            // Without saved data the scores keep their initial 0 and the names become empty, so
            // the records list never prints null.
            for (int i = 0; i < 3; i++) {
                recordNames[i] = "";
            }
        }

    }

    public void startApp() {
        // startApp also runs after pauseApp; the paused flag tells a resume, which only lets the
        // loop go on, from the first start, which resets the state and creates the thread.
        if (paused) {
            paused = false;
        } else { // first start
            resetGame();

            if (gameThread == null) {
                gameThread = new Thread(this);
                gameThread.start();
            }
        }
    }

    public void pauseApp() {
        paused = true;
    }

    public void resetBackground() {
        setBackground(null);
    }

    /**
     * The content area takes the image size and is centered on a larger screen; all sprites are
     * dropped, so callers add theirs after choosing a background.
     */
    public void setBackground(Image bgImage) {
        background = bgImage;

        if (bgImage == null)
            setContentSize(screenWidth, screenHeight);
        else
            setContentSize(bgImage.getWidth(), bgImage.getHeight());

        clearSprites();
    }

    public void setFrameRate(int fps) {
        // fps must be positive; integer division turns 30 into 33 ms.
        this.frameDelay = 1000 / fps;
    }

    public Form showMessage(String title, String text) {
        return showMessage(title, text, true);
    }

    /**
     * Replaces the canvas with a form holding text; the OK command, when shown, brings the canvas
     * back through commandAction. The form is returned so callers can append fields, as
     * advanceState does.
     */
    public Form showMessage(String title, String text, boolean showOk) {

        Form form = new Form(title);
        form.append(text);
        if (showOk)
            form.addCommand(cmdOk);
        form.setCommandListener(this);
        Display.getDisplay(this).setCurrent(form);
        return form;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == cmdRecords) {
            // Each entry reads 'rank. score name', for example '1. 120 ANA'.
            String allRecords = "";
            for (int i = 0; i < 3; i++) {
                allRecords = allRecords + (i + 1) + ". " + recordScores[i]
                        + " " + recordNames[i] + "\n";
            }
            this.showMessage("Records", allRecords);

        } else if (c == cmdAbout) {
            this
                    .showMessage(
                            "Acerca de",
                            "Bamm! v1.4, \u00a9 Example Studio 2003, Distribuido por GAMESTORE.EXAMPLE");
        } else if (c == cmdHelp) {
            this
                    .showMessage(
                            "Instrucciones",
                            "Tu objetivo es quitar todos los globos en cada nivel. Controlas un arma que dispara globos de varios colores. Si consigues colocar tres o más globos iguales juntos, explotan y desaparecen, llevandose también los que están colgando por debajo. Cuanto más globos quitas a la vez, y cuanto más rápido lo consigues, más puntos vas a sacar.");
        } else if (c == cmdExit) {
            // Exit leaves the MIDlet only from the title screen; in any other state it returns to
            // the title through resetGame.
            if (state == 0) {
                notifyDestroyed();
            } else {
                resetGame();
            }
        } else if (c == cmdNewGame) {
            // Starts a game the same way as FIRE on the title does.
            nextState = 3;
        } else if (c == cmdContinue) {
            paused = false;
        } else if (c == cmdOk) {
            // OK always restores the canvas; only in state 5 does it also store the typed name.
            Display.getDisplay(this).setCurrent(canvas);
            if (state == 5) {
                String name = rName.getString();
                if (name.length() > 8)
                    name = name.substring(0, 8);
                // '|' separates the entries that saveRecords writes, so it may not stand in a name.
                name = name.replace('|', ' ');
                recordNames[selectedRecord] = name;
                recordScores[selectedRecord] = score;
                rName = null;
                // Saves the table and returns to the title; resetGame does not touch score, which
                // is only zeroed when the next game starts.
                saveRecords();
                resetGame();
            }

        }

    }

    /**
     * Writes the three records as one string that begins and ends with '|', the form the
     * constructor parses.
     */
    public void saveRecords() {
        String saveTxt = "|";
        for (int i = 0; i < 3; i++) {
            saveTxt = saveTxt + recordScores[i] + "," + recordNames[i] + "|";
        }
        saveText("s", saveTxt);
    }

    public boolean saveText(String url, String data) {
        return saveBytes(url, data.getBytes());
    }

    public boolean saveBytes(String url, byte[] data) {
        RecordStore rs = null;
        // Keeps a single record per store: the store is deleted first, failure being ignored when
        // it does not exist, and is then recreated, so the data lands in record 1, which loadBytes
        // reads. Returns false if opening or adding fails.
        System.gc();
        try {
            RecordStore.deleteRecordStore(url);
        } catch (Exception e) {
        }

        try {
            rs = RecordStore.openRecordStore(url, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            // An open store could not be deleted by the next save.
            try {
                rs.closeRecordStore();
            } catch (Exception e1) {
            }
        }

        return false;
    }

    public String loadText(String url, String defText) {
        // The default platform encoding is used both here and in saveText, so text round-trips on
        // one device.
        byte[] data = loadBytes(url, null);
        if (data != null)
            return new String(data);
        return defText;
    }

    /**
     * Returns record 1 of the named store, or defBytes when the store is missing or reading fails;
     * the finally block closes the store even when getRecord throws, and errors from closing are
     * swallowed.
     */
    public byte[] loadBytes(String url, byte[] defBytes) {
        RecordStore rs = null;
        try {
            byte[] data;

            try {
                rs = RecordStore.openRecordStore(url, false);
                data = rs.getRecord(1);
            } finally {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
            return data;
        } catch (Exception e) {
        }
        return defBytes;

    }

    /**
     * With center point (0,0) the clamp in renderScene yields 0, so the view shows the content's
     * top-left corner.
     */
    public void paintScene(Graphics g) {
        renderScene(g, 0, 0);
    }

    /**
     * Resets Graphics to screen space, clears the screen when needed, then translates so that,
     * where the content is larger than the screen, the point (centerOnX, centerOnY) sits at the
     * screen center, clamped so nothing beyond the content shows. It then draws the background
     * image or fills the content rectangle, and leaves Graphics translated and clipped to the
     * content for the sprites.
     */
    public void renderScene(Graphics g, int centerOnX, int centerOnY) {
        // clear the whole screen when a redraw is due and the content does not
        // cover it
        boolean useBackgroundAsClearer = ((needsRedraw && (background == null
                || contentWidth < screenWidth || contentHeight < screenHeight)));

        beginFrame(g);

        needsRedraw = false;

        g.setColor(backgroundColor);
        if (useBackgroundAsClearer) {
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        // Example: screen 128 wide, content 200, centerOnX 150: 64 - 150 = -86, max with -72 gives
        // -72 and min with 0 keeps it, so the right edges meet. When the content is narrower the
        // term is 0 and offsetX centers it.
        viewX = panX
                + offsetX
                + Math.min(Math.max(screenWidth / 2 - centerOnX, -contentWidth
                        + screenWidth), 0);
        viewY = panY
                + offsetY
                + Math.min(Math.max(screenHeight / 2 - centerOnY, -contentHeight
                        + screenHeight), 0);
        g.translate(viewX, viewY);
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            // When the whole screen was just filled, the content rectangle already has the color.
            if (!useBackgroundAsClearer)
                g.fillRect(0, 0, contentWidth, contentHeight);
        }

        applyViewport(g);
    }

    /**
     * Undoes any translation and resets the clip to the whole screen.
     */
    public void beginFrame(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
        needsRedraw = true;
    }

    public void applyViewport(Graphics g) {
        // Translating by the difference makes the total translation (viewX, viewY) whatever it was
        // before; the clip is the content rectangle on screen, given in translated coordinates.
        g.translate(viewX - g.getTranslateX(), viewY - g.getTranslateY());
        g.setClip(offsetX - g.getTranslateX(), offsetY - g.getTranslateY(),
                contentWidth, contentHeight);
    }

    /**
     * Centers the content on the screen; when the content is larger, the offset is clamped to 0
     * and scrolling is left to renderScene. Example: screen 176x208 with a 160x200 image gives
     * offsets 8 and 4.
     */
    private void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        offsetY = (screenHeight - contentHeight) / 2;
        offsetX = (screenWidth - contentWidth) / 2;

        if (offsetX < 0) {
            offsetX = 0;
        }
        if (offsetY < 0) {
            offsetY = 0;
        }
        needsRedraw = true;
    }

    /**
     * Draws in list order, so later sprites appear on top; the size is read once, so the list must
     * not change while painting.
     */
    public void paintSprites(Graphics g) {
        int nSprites = sprites.size();
        for (int i = 0; i < nSprites; i++) {
            Sprite sprite = (Sprite) sprites.elementAt(i);
            if (sprite.visible) {
                sprite.paint(g);
            }
        }
    }

    public void addSprite(Sprite sprite) {
        sprites.addElement(sprite);
    }

    public void clearSprites() {
        sprites.removeAllElements();
    }

    /**
     * state -1 matches no state, so the next frame in run always applies nextState 0 and
     * changeState restores the title commands; lives 0 and levelStarted false let the next level
     * start begin a fresh game.
     */
    public void resetGame() {
        levelNumber = 0;
        lives = 0;
        nextState = 0;
        state = -1;
        levelStarted = false;
        clearSprites();
        System.gc();
    }

    /**
     * With one life, as Main gives, this leads to game over; otherwise the level-start state
     * repeats with roundRestart set.
     */
    public void loseLife() {
        --lives;
        if (lives <= 0) {
            nextState = 2;
        } else {
            nextState = 3;
            roundRestart = true;
        }
    }

    /**
     * Picks the state after the current one: title to level start, level start to play, play to
     * level clear, level clear to the next level or game over, and game over to name entry or the
     * title. For a new record it sets state directly to 5, so run applies no change and no hook
     * runs while the form is shown.
     */
    public void advanceState() {
        // roundRestart stays set only while the level-start state runs.
        if (state != 3)
            roundRestart = false;
        switch (state) {
        case 0:
            nextState = 3;
            break;
        case 3:
            nextState = 1;
            break;
        case 1:
            nextState = 4;
            break;
        case 2:
            // Finds the first record the score beats, a tie not counting, shifts the lower records
            // down and drops the last. Example: records 120, 80, 40 and score 90 give i = 1 and
            // the table 120, 80, 80 until OK stores 90 at index 1.
            for (int i = 0; i < 3; i++) {
                if (score > recordScores[i]) {
                    for (int j = 2; j > i; j--) {
                        recordScores[j] = recordScores[j - 1];
                        recordNames[j] = recordNames[j - 1];
                    }
                    Form form = showMessage("¡Enhorabuena!", (i + 1) + ".  "
                            + score);
                    rName = new TextField("Escribe tu nombre:", "", 8,
                            TextField.ANY);
                    form.append(rName);
                    form.addCommand(cmdOk);
                    selectedRecord = i;
                    nextState = 5;
                    state = 5;
                    return;
                }
            }
            // No record was beaten, so the game returns to the title.
            resetGame();
            break;
        case 4:
            if (lives <= 0) {
                nextState = 2;
            } else {
                ++levelNumber;
                nextState = 3;
            }
            break;
        }
    }

    /**
     * Called only from run; held keys are cleared so a key held across the change does not act in
     * the new state, and paintCount is reset so the new state's paint hook runs once.
     */
    public void changeState(int newState) {
        stateTime = 0;
        keys.right = false;
        keys.left = false;
        keys.up = false;
        keys.fire = false;
        keys.down = false;
        paintCount = 0;

        switch (newState) {
        case 0:
            canvas.removeCommand(cmdContinue);
            canvas.addCommand(cmdNewGame);
            break;
        case 3:
            // Only the first entry into state 3 after resetGame swaps New game for Continue,
            // zeroes the score and calls startLevel; later levels and restarted rounds skip this.
            if (!levelStarted) {
                canvas.removeCommand(cmdNewGame);
                canvas.addCommand(cmdContinue);
                score = 0;
                startLevel();
                levelStarted = true;
            }
            break;

        }
        this.state = newState;
    }

    public void setLoadProgress(int progress) {
        this.loadProgress = progress;
        requestRepaint();
    }

    /**
     * Body of the single game thread: a one-time init behind the loading screen, then an endless
     * frame loop.
     */
    public void run() {
        driver.setLights(0, 100);

        // initialized turns true only after init has ended, so paint keeps showing the loading
        // screen until then.
        if (!initialized) {
            initMidlet();
            setLoadProgress(100);
            canvas.addCommand(cmdHelp);
            canvas.addCommand(cmdRecords);
            canvas.addCommand(cmdAbout);
            canvas.addCommand(cmdExit);

            initialized = true;
        }
        long next = 0; // next frame time
        long now, beforeState, afterState;

        beforeState = now = System.currentTimeMillis();
        while (true) {
            now = System.currentTimeMillis();

            // Sleep until the next frame is due; when it is due within
            // MIN_YIELD ms only yield
            if (next < now + MIN_YIELD) {
                Thread.yield();
            } else {
                try {
                    Thread.sleep(next - now);
                } catch (Exception ex) {
                }
            }

            now = System.currentTimeMillis();
            // next is measured from the time after waking, so frames start frameDelay apart plus
            // the loop's own work.
            next = now + frameDelay;

            // While paused, no state change, timing or repaint happens, though the loop keeps
            // waking.
            if (!paused) {
                if (nextState != state) {
                    changeState(nextState);
                    // The time spent on the change itself is not counted in frameTime.
                    beforeState = now = System.currentTimeMillis();
                }

                afterState = System.currentTimeMillis();
                // Time since the previous frame start.
                this.frameTime = (int) (afterState - beforeState);
                stateTime += frameTime;

                // cap the time of a single frame
                if (frameTime > 200)
                    frameTime = 200;

                keyFilter.filter(keys);

                // requestRepaint waits in serviceRepaints until paint has run, so each pass of the
                // loop drives at most one update.
                requestRepaint();
            }
            // The next frame's time is measured from here.
            beforeState = now;
        }
    }

    public void requestRepaint() {
        // Only one repaint is outstanding at a time; paint clears the flag when the paint
        // runs.
        if (!repaintPending) {
            repaintPending = true;
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /**
     * Runs the one-time paint hook of the current state; states -1 and 5 have none.
     */
    public void paintState(Graphics g) {
        switch (state) {
        case 0:
            paintMenu(g);
            break;
        case 3:
            paintTransition(g);
            break;
        case 1:
            paintBoard(g);
            break;
        case 4:
            paintLevelClear(g);
            break;
        case 2:
            paintGameOver(g);
            break;
        }
    }

    /**
     * Runs the per-frame update hook of the current state; states -1 and 5 have none.
     */
    public void updateState(Graphics g) {
        switch (state) {
        case 0:
            updateMenu(g);
            break;
        case 3:
            updateTransition(g);
            break;
        case 1:
            updateBoard(g);
            break;
        case 4:
            updateLevelClear(g);
            break;
        case 2:
            updateGameOver(g);
            break;
        }
    }

    /**
     * Called once on the game thread before the first frame, while the loading screen shows.
     */
    public abstract void initMidlet();

    /**
     * Called from changeState on the first level start of each game.
     */
    public abstract void startLevel();

    public abstract void paintMenu(Graphics g);

    public abstract void updateMenu(Graphics g);

    public abstract void paintTransition(Graphics g);

    public abstract void updateTransition(Graphics g);

    public abstract void paintBoard(Graphics g);

    public abstract void updateBoard(Graphics g);

    public abstract void paintLevelClear(Graphics g);

    public abstract void updateLevelClear(Graphics g);

    public abstract void paintGameOver(Graphics g);

    public abstract void updateGameOver(Graphics g);

    public void pauseGame() {
        System.gc();
        paused = true;
    }

    public void resumeGame() {
        // The next scene render then clears the whole screen.
        needsRedraw = true;
        paused = false;
    }

    /**
     * Row, in units of 1/256 pixel, at which the next paintRings call resumes, so a growing
     * loading bar redraws only rows it has not drawn yet.
     */
    public static int bgOffset;
    /**
     * Set after the first full ring pass; later calls draw incrementally.
     */
    public static boolean bgInitialized;

    /**
     * Draws a ring pattern centered on the screen, with a radius of a fifth of the smaller screen
     * side, from its top down to yPercent of its height. Coordinates are in 1/256 pixel; each
     * pixel tests four points half a pixel apart, and the number of hits picks grads[hits], which
     * softens the edges. grow is the row step in the same units, so 512 draws every second row.
     */
    public void paintRings(Graphics g, int yPercent, int[] grads, int grow) {
        int smallDim;

        if (screenWidth < screenHeight)
            smallDim = screenWidth;
        else
            smallDim = screenHeight;
        int ringR0 = (smallDim / 5);

        int baseRingR0 = ringR0;

        ringR0 = ringR0 << 8;

        // Example: a 128x160 screen gives baseRingR0 25 and ringR0 6400, and yPercent 50 gives
        // maxY 0, the ring's middle row.
        int maxY = -ringR0 + (ringR0 * 2 * yPercent / 100);
        int minY;

        // Resumes at bgOffset only when it is positive and the first pass is done; otherwise
        // drawing starts from the ring's top.
        if (bgOffset > 0 && bgInitialized)
            minY = bgOffset;
        else
            minY = -ringR0;

        if (bgInitialized)
            bgOffset = maxY + 1;

        int centerX = screenWidth / 2;

        int centerY = screenHeight / 2;

        for (int y = minY; y < maxY; y += grow) {
            for (int x = -ringR0; x < ringR0; x += 0x100) {
                int points = 0;
                if (isInRing(x, y, baseRingR0))
                    points++;
                if (isInRing(x + 0x80, y, baseRingR0))
                    points++;
                if (isInRing(x, y + 0x80, baseRingR0))
                    points++;
                if (isInRing(x + 0x80, y + 0x80, baseRingR0))
                    points++;

                if (points > 0) {
                    g.setColor(grads[points]);
                    g.fillRect((x >> 8) + centerX, (y >> 8) + centerY, 1, 1);
                }
            }
        }

    }

    /**
     * Tests a point given in 1/256 pixel against a ring of radius r pixels. r, x and y are halved
     * together until r is at most 32, which keeps the squares in int range. The point counts when
     * its distance lies between 15% of the radius and the full radius, and it is then either
     * inside 25%, beyond a larger inner bound, or in the part the x to y ratio picks: above the
     * center where |x| exceeds half of |y|, below it where |x| is at most half of y.
     */
    private static final boolean isInRing(int x, int y, int r) {
        while (r > 0x20) {
            r = r >> 1;
            x = x >> 1;
            y = y >> 1;
        }

        int r0 = r * r;

        r0 = r0 << 8;

        int d = x * x + y * y >> 8;
        if (d <= r0
                && d >= 225 * r0 / 10000
                && (d <= 625 * r0 / 10000 || d >= 0x1fa4 * r0 / 10000
                        || y < 0 && Math.abs((x << 8) / y) > 0x80 || y > 0
                        && Math.abs((x << 8) / y) <= 0x80))
            return true;
        else
            return false;
    }

    /**
     * Set by requestRepaint and cleared at the start of paint; paint runs the update hook only
     * when it was set, so repaints the system asks for do not advance the game.
     */
    public boolean repaintPending;

    /**
     * Draws one frame into the offscreen image when there is one, otherwise straight into g, and
     * then copies the image to g. Exceptions from the hooks are swallowed, so one failed frame
     * does not stop later painting.
     */
    public void paint(Graphics g) {
        boolean paintReq = repaintPending;
        repaintPending = false;

        Graphics offG = offscreenGraphics == null ? g : offscreenGraphics;

        if (!initialized) {
            // The dim background rings are drawn once, in full, on every second row; the loading
            // progress is drawn over them on every row, down to loadProgress percent.
            if (!bgInitialized) {
                offG.setColor(backgroundColor);
                offG.fillRect(0, 0, screenWidth, screenHeight);
                // grads[n] is the color for n of the four sample hits, running from black through
                // three blends to the full color; index 0 goes unused because only counts above 0
                // are drawn.
                int[] grads = {
                        0x00000000,
                        blendColor(0x00000000, 0xFF708070, 64),
                        blendColor(0x00000000, 0xFF708070, 128),
                        blendColor(0x00000000, 0xFF708070, 192), 0xFF708070, };

                paintRings(offG, 100, grads, 512);

                bgInitialized = true;

            }
            int[] grads = {
                    0x00000000,
                    blendColor(0x00000000, 0xFFFFFF00, 64),
                    blendColor(0x00000000, 0xFFFFFF00, 128),
                    blendColor(0x00000000, 0xFFFFFF00, 192), 0xFFFFFF00, };

            paintRings(offG, loadProgress, grads, 256);

            offG.setColor(0xFFFFFFFF);
            offG.drawString("Bamm!", screenWidth / 2, 4, Graphics.HCENTER
                    | Graphics.TOP);

            Font old = offG.getFont();

            offG.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

            offG.drawString("GAMESTORE.EXAMPLE", screenWidth / 2, screenHeight - 4,
                    Graphics.HCENTER | Graphics.BOTTOM);

            offG.setFont(old);
        } else {
            // Only a repaint asked for through requestRepaint advances the state.
            if (paintReq) {
                try {
                    if (paintCount == 0) {
                        paintState(offG);
                    }
                    updateState(offG);
                } catch (Throwable e) {
                }
                paintCount++;
            }
        }

        if (offscreenGraphics != null)
            g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Mixes each 8-bit channel linearly: l = 0 gives c1 and 255 gives c2, and the top byte is
     * dropped. Example: blending 0 with 0xFFFFFF00 at 128 gives 255 * 128 / 255 = 128 for red and
     * green, so 0x808000.
     */
    public static int blendColor(int c1, int c2, int l) {
        if (l > 255)
            l = 255;

        return ((((c1 >> 16) & 0xFF) * (255 - l) + ((c2 >> 16) & 0xFF) * l)
                / 255 << 16)
                | ((((c1 >> 8) & 0xFF) * (255 - l) + ((c2 >> 8) & 0xFF) * l)
                        / 255 << 8)
                | (((c1 & 0xFF) * (255 - l) + (c2 & 0xFF) * l) / 255);
    }

    /**
     * Sets the pressed direction and clears its opposite, so at most one of left and right, and
     * one of up and down, is held; ignored while paused.
     */
    public void keyPressed(int keyCode) {
        if (paused) {
            return;
        }

        int gameAction = canvas.getGameAction(keyCode);

        switch (gameAction) {
        case Canvas.RIGHT:
            keys.right = true;
            keys.left = false;
            break;

        case Canvas.LEFT:
            keys.left = true;
            keys.right = false;
            break;

        case Canvas.UP:
            keys.up = true;
            keys.down = false;
            break;

        case Canvas.DOWN:
            keys.down = true;
            keys.up = false;
            break;

        case Canvas.FIRE:
            // When the press skips a screen, the fire flag is not set, so the same press does not
            // carry into the next state.
            if (stateTime > 500 && skipEnabled)
                switch (state) {
                case 0:
                case 4:
                case 3:
                case 2:
                    advanceState();
                    return;
                }

            keys.fire = true;
            break;

        }
    }

    /**
     * Clears only the released key's flag; the opposite flag was already cleared on press.
     */
    public void keyReleased(int keyCode) {
        if (paused) {
            return;
        }
        int gameAction = canvas.getGameAction(keyCode);

        switch (gameAction) {
        case Canvas.RIGHT:
            keys.right = false;
            break;

        case Canvas.LEFT:
            keys.left = false;
            break;

        case Canvas.UP:
            keys.up = false;
            break;

        case Canvas.DOWN:
            keys.down = false;
            break;

        case Canvas.FIRE:
            keys.fire = false;
            break;

        }
    }

    /**
     * Splits on every d and keeps empty fields: 'a||b|' gives 'a', '', 'b', ''; text without d
     * gives one element.
     */
    public static String[] splitString(String text, char d) {
        Vector v = new Vector();
        int pos = 0;
        int i = text.indexOf(d);
        while (i >= 0) {
            v.addElement(text.substring(pos, i));
            pos = i + 1;
            i = text.indexOf(d, pos);
        }
        v.addElement(text.substring(pos, text.length()));

        String[] s = new String[v.size()];
        for (int j = 0; j < s.length; j++) {
            s[j] = (String) v.elementAt(j);
        }
        return s;
    }

    /**
     * Returns the existing driver when there is one, so one is created per run.
     */
    public static DisplayDriver createDriver() {
        if (driver == null) {
            try {
                // Each driver is chosen only if the platform class it depends on loads; otherwise
                // the next is tried, ending with CanvasDriver.
                Class.forName("com.nokia.mid.ui.DirectGraphics");
                // Loading by name means this driver class is only used when the platform class
                // above exists.
                driver = (DisplayDriver) Class.forName("fendario.drivers.NokiaDriver")
                        .newInstance();
            } catch (Exception e) {
                try {
                    Class.forName("com.siemens.mp.ui.Image");
                    driver = (DisplayDriver) Class.forName("fendario.drivers.SiemensDriver")
                            .newInstance();
                } catch (Exception e1) {
                    driver = new CanvasDriver();
                }
            }
        }
        return driver;
    }

    public void destroyApp(boolean unconditional) {
    }
}

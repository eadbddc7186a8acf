package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import fendario.drivers.CanvasDriver;

/** What the game does, each part played through the headless phone. */
public class GameTest {
    /** Empties the board, puts the given cells of one colour on it and starts the round over. */
    private static void board(final Main game, final int colour, final int... cells) {
        // The cells are set and reset runs while the game is paused, before it goes on.
        Phone.whilePaused(() -> {
            Phone.put(game.level, true, colour, cells);
            game.level.reset();
        });
    }

    private static void add(final Main game, final int colour, final int... cells) {
        Phone.whilePaused(() -> {
            Phone.put(game.level, false, colour, cells);
            for (int i = 0; i < cells.length; i++) {
                // put sets only active and color, so each added cell is then drawn with
                // drawBubble.
                game.level.drawBubble(cells[i]);
            }
        });
    }

    /** Waits for the shooter to be armed, gives it the colour and shoots along the aim. */
    private static void shoot(final Main game, int colour) {
        Phone.waitFor(() -> game.level.shooter.visible);
        game.level.shotColor = colour;
        Phone.press(game, Canvas.FIRE, 100);
        // velY turning nonzero marks the shot leaving, and back to 0 marks it landing.
        Phone.waitFor(() -> game.level.velY != 0);
        Phone.waitFor(() -> game.level.velY == 0);
    }

    /** A bubble in the bottom row and a ceiling drop: the blink starts and the game is lost. */
    private static long loseByDanger(final Main game) {
        // At 8 cells a row, cell 90 is in the last row, cells 88 to 95.
        add(game, 0, 90);
        game.level.dropCountdown = 0;
        // Timing starts once dropTimer shows the drop has begun.
        Phone.waitFor(() -> game.level.dropTimer > 0);
        long start = System.currentTimeMillis();
        // Any of states 2, 5 or 0 ends the wait, so the time covers the blink.
        Phone.waitFor(() -> game.state == 2 || game.state == 5 || game.state == 0);
        return System.currentTimeMillis() - start;
    }

    @Test
    public void startLoadsAndShowsTheTitleWithItsCommands() {
        Main game = Phone.start();
        assertEquals(0, game.state);
        assertEquals(100, game.loadProgress);
        assertEquals("Nuevo juego;Instrucciones;Records;Acerca de;Salir;", Phone.labels(Phone.commands()));
    }

    @Test
    public void newGameCommandBringsLevelOneWithScoreZeroAndOneLife() {
        final Main game = Phone.start();
        game.score = 500;
        Phone.display().commandAction(game.cmdNewGame, Phone.current());
        Phone.waitFor(() -> game.state == 1 && game.paintCount > 1);
        assertEquals(0, game.score);
        assertEquals(1, game.lives);
        assertEquals("Continuar;Instrucciones;Records;Acerca de;Salir;", Phone.labels(Phone.commands()));
        // Level 1's layout: its first row starts with two bubbles of the first colour.
        assertTrue(game.level.cells[0].active && game.level.cells[1].active && !game.level.cells[2].active);
        assertEquals(0, game.level.cells[0].color);
    }

    @Test
    public void aimTurnsWithinLimitsAndTheShotBouncesAndSticks() {
        final Main game = Phone.start();
        Phone.newGame(game);
        Phone.waitFor(() -> game.level.shooter.visible);
        Phone.press(game, Canvas.RIGHT, 1500);
        // The limit 4289 is π/3 in 20.12: 1.0472 × 4096 ≈ 4289, which is 60°.
        assertEquals(4289, game.level.aimAngle);
        // A colour that level 1 does not have, so nothing pops.
        game.level.shotColor = 5;
        Phone.press(game, Canvas.FIRE, 100);
        Phone.waitFor(() -> game.level.velY != 0);
        assertTrue(game.level.velX > 0);
        // The right wall turns it back.
        Phone.waitFor(() -> game.level.velX < 0 || game.level.velY == 0);
        assertTrue(game.level.velX < 0);
        Phone.waitFor(() -> game.level.velY == 0);
        int landed = -1;
        for (int i = 0; i < 96; i++) {
            if (game.level.cells[i].active && game.level.cells[i].color == 5) {
                // Only one cell may hold colour 5, the landed shot.
                assertEquals(-1, landed);
                landed = i;
            }
        }
        // It sticks in the top row or beside a bubble.
        Vector group = new Vector();
        game.level.collectCluster(landed, group);
        // Row 0 is cells 0 to 7. Anywhere else, the shot must touch another bubble.
        assertTrue(landed < 8 || group.size() > 1);
        // The next bubble eases into the shooter.
        Phone.waitFor(() -> game.level.shooter.visible);
        // 24 and 86 are whole numbers in 20.12, the shooter's rest point.
        assertEquals(24 << 12, game.level.shotX);
        assertEquals(86 << 12, game.level.shotY);
    }

    @Test
    public void aJoinedTripletPopsAndWhatHangsBelowFalls() {
        final Main game = Phone.start();
        Phone.newGame(game);
        // Row 0: two of colour 2 left of the shooter's column and one of colour 4 far right; row 1:
        // two of colour 4 hanging from the pair.
        board(game, 2, 1, 2);
        add(game, 4, 6, 9, 10);
        shoot(game, 2);
        assertFalse(game.level.cells[1].active || game.level.cells[2].active || game.level.cells[3].active);
        assertFalse(game.level.cells[9].active || game.level.cells[10].active);
        // Cell 6 is in row 0, so it stays on.
        assertTrue(game.level.cells[6].active);
        // 30 for the three, 50 for each that fell; the points float up over the shooter.
        assertEquals(130, game.score);
        assertTrue(game.level.scoreTimer > 0);
        assertEquals(game.level.font.stringWidth("130") + 1, game.level.scoreImage.getWidth());
    }

    @Test
    public void ceilingDropFillsTheNextEmptyCellsAndTheBottomRowEndsTheGame() {
        final Main game = Phone.start();
        Phone.newGame(game);
        game.level.dropCountdown = 0;
        Phone.waitFor(() -> game.level.hazardTimer > 0);
        Phone.waitFor(() -> !game.level.dropArmed);
        // Level 1 drops five bubbles, into the empty cells 2 to 5 of row 0 and 8 of row 1.
        int[] filled = { 2, 3, 4, 5, 8 };
        for (int i = 0; i < filled.length; i++) {
            assertTrue(game.level.cells[filled[i]].active);
        }
        // The drop stops after five cells, so cell 9 stays empty.
        assertFalse(game.level.cells[9].active);
        // Every record is above this game's score, so no name is asked for.
        GameEngine.recordScores = new int[] { 500, 300, 100 };
        long blink = loseByDanger(game);
        // The blink runs at least 1900 ms before the game is lost.
        assertTrue(blink >= 1900);
        // A score that beats no record goes back to the title.
        Phone.waitFor(() -> game.state == 0);
        assertEquals("Nuevo juego;Instrucciones;Records;Acerca de;Salir;", Phone.labels(Phone.commands()));
    }

    @Test
    public void emptyingTheTopRowClearsTheLevelWithATimeBonusAndLoadsTheNext() {
        final Main game = Phone.start();
        Phone.newGame(game);
        board(game, 2, 1, 2);
        shoot(game, 2);
        Phone.waitFor(() -> game.state == 4 && game.paintCount > 0);
        // 1800 is the full time bonus, 1800 − 100 × 0, since the level took under 10 s.
        assertEquals(30 + 1800, game.score);
        Phone.waitFor(() -> game.state == 1 && game.paintCount > 1);
        // levelNumber counts from 0, so 1 is the second level.
        assertEquals(1, game.levelNumber);
        // Level 2: its first row is four of colour 5, and it drops every 18 s.
        assertEquals(5, game.level.cells[0].color);
        assertEquals(18000, game.level.dropInterval);
    }

    @Test
    public void aScoreThatBeatsARecordShiftsTheTableAndStoresTheName() {
        final Main game = Phone.start();
        Phone.newGame(game);
        // 400 falls between 500 and 300, so it takes second place and 100 drops off the table.
        GameEngine.recordScores = new int[] { 500, 300, 100 };
        GameEngine.recordNames = new String[] { "Ana", "Bea", "Cris" };
        game.score = 400;
        loseByDanger(game);
        TextField name = (TextField) Phone.form().get(1);
        assertEquals("Escribe tu nombre:", name.getLabel());
        assertEquals(8, name.getMaxSize());
        // The record store's field separator typed in the name is stored as a space.
        name.setString("Da|ni");
        Phone.display().commandAction(game.cmdOk, Phone.current());
        Phone.waitFor(() -> game.state == 0);
        // Entries are stored as score,name between separators, best first.
        assertEquals("|500,Ana|400,Da ni|300,Bea|", game.loadText("s", null));
        Phone.restart();
        // After the restart reads the store, the name still has its space.
        assertEquals("Da ni", GameEngine.recordNames[1]);
    }

    @Test
    public void recordsShowTheTableAndComeBackAtTheNextStart() {
        Main game = Phone.start();
        GameEngine.recordScores = new int[] { 900, 50, 0 };
        GameEngine.recordNames = new String[] { "Eva", "Flor", "" };
        // Saved, then the tables are cleared, so the form can show only what the restart read
        // back.
        game.saveRecords();
        GameEngine.recordScores = new int[3];
        GameEngine.recordNames = new String[3];
        game = Phone.restart();
        Phone.display().commandAction(game.cmdRecords, Phone.current());
        Form form = Phone.form();
        assertEquals("Records", form.getTitle());
        // An empty name still leaves the space after its score.
        assertEquals("1. 900 Eva\n2. 50 Flor\n3. 0 \n", ((StringItem) form.get(0)).getText());
    }

    @Test
    public void instructionsAndAboutShowTheirTextAndOkReturnsToTheGame() {
        final Main game = Phone.start();
        // Read on the title before any form shows. The pixel must match again after each return.
        int black = Phone.screenPixel(88, 110);
        Command[] commands = { game.cmdHelp, game.cmdAbout };
        String[] titles = { "Instrucciones", "Acerca de" };
        for (int i = 0; i < 2; i++) {
            Phone.display().commandAction(commands[i], Phone.current());
            Form form = Phone.form();
            assertEquals(titles[i], form.getTitle());
            assertTrue(((StringItem) form.get(0)).getText().length() > 20);
            Phone.display().commandAction(game.cmdOk, form);
            Phone.waitFor(() -> Phone.current() == game.canvas);
            // 300 ms gives the title time to repaint before the pixel is read.
            Phone.sleep(300);
            // The title is drawn anew over what the form left on the screen.
            assertEquals(black, Phone.screenPixel(88, 110));
        }
    }

    @Test
    public void exitLeavesTheGameForTheTitleAndTheTitleEndsTheMidlet() {
        final Main game = Phone.start();
        Phone.newGame(game);
        // From a game, Exit goes back to the title. Only from the title does it end the MIDlet.
        Phone.display().commandAction(game.cmdExit, Phone.current());
        Phone.waitFor(() -> game.state == 0);
        assertTrue(MIDletBridge.getCurrentMIDlet() == game);
        Phone.display().commandAction(game.cmdExit, Phone.current());
        assertFalse(MIDletBridge.getCurrentMIDlet() == game);
    }

    @Test
    public void theGameStopsWhileHiddenOrPausedAndGoesOnAfter() throws Exception {
        final Main game = Phone.start();
        Phone.newGame(game);
        // Paused by the phone, then on with startApp, or with Continuar.
        for (int i = 0; i < 2; i++) {
            MIDletBridge.getMIDletAccess().pauseApp();
            // The first 100 ms lets the pause take hold. Then levelTime must stay still for 300
            // ms.
            Phone.sleep(100);
            int time = game.levelTime;
            Phone.sleep(300);
            assertEquals(time, game.levelTime);
            if (i == 0) {
                MIDletBridge.getMIDletAccess().startApp();
            } else {
                Phone.display().commandAction(game.cmdContinue, Phone.current());
            }
            Phone.sleep(300);
            assertTrue(game.levelTime > time);
        }
        // Hidden behind a form, then shown again.
        Phone.display().commandAction(game.cmdHelp, Phone.current());
        Phone.sleep(100);
        int time = game.levelTime;
        Phone.sleep(300);
        assertEquals(time, game.levelTime);
        Phone.display().commandAction(game.cmdOk, Phone.current());
        Phone.sleep(300);
        assertTrue(game.levelTime > time);
    }

    @Test
    public void aPlainPhoneGetsTheCanvasDriverLoadingThroughCreateImage() {
        Phone.start();
        assertTrue(GameEngine.driver instanceof CanvasDriver);
        // bubbles_c.png loads at its own 60-pixel width, and a missing file gives null.
        assertEquals(60, GameEngine.driver.loadImage("/images/bubbles_c.png").getWidth());
        assertNull(GameEngine.driver.loadImage("/images/none.png"));
        assertNotNull(GameEngine.driver.loadImage("/images/bubbles.png"));
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.Test;

import fendario.drivers.CanvasDriver;

/** The game's jobs, each played through the headless phone. */
public class GameTest {
    private static String labels(Vector commands) {
        String s = "";
        for (int i = 0; i < commands.size(); i++) {
            s += ((Command) commands.elementAt(i)).getLabel() + ";";
        }
        return s;
    }

    @Test
    public void startLoadsAndShowsTheTitleWithItsCommands() {
        Main game = Phone.start();
        assertEquals(0, game.state);
        assertEquals(100, game.loadProgress);
        assertEquals("Nuevo juego;Instrucciones;Records;Acerca de;Salir;", labels(Phone.commands()));
        // A phone with neither vendor's classes gets the plain driver.
        assertTrue(GameEngine.driver instanceof CanvasDriver);
    }

    @Test
    public void newGameCommandBringsLevelOneWithScoreZeroAndOneLife() {
        final Main game = Phone.start();
        game.score = 500;
        Phone.display().commandAction(game.cmdNewGame, Phone.current());
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return game.state == 1 && game.paintCount > 1;
            }
        });
        assertEquals(0, game.score);
        assertEquals(1, game.lives);
        assertEquals("Continuar;Instrucciones;Records;Acerca de;Salir;", labels(Phone.commands()));
        // Level 1's layout: its first row starts with two bubbles of the first colour.
        assertTrue(game.level.cells[0].active && game.level.cells[1].active && !game.level.cells[2].active);
        assertEquals(0, game.level.cells[0].count);
    }
}

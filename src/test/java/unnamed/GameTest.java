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
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;

import fendario.drivers.NokiaDriver;

/** Runs with the Nokia stand-ins on the class path. */
public class NokiaDriverTest {
    private static List menu(int softKey) {
        Phone.display().keyPressed(softKey);
        Phone.waitFor(() -> Phone.current() instanceof List);
        return (List) Phone.current();
    }

    @Test
    public void nokiaPhoneGetsAFullScreenCanvasTheLightAndASoftKeyMenu() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        final Main game;
        try {
            game = Phone.start();
        } finally {
            // Restored in finally so that a failed start does not leave System.out captured for
            // later tests.
            System.setOut(out);
        }
        assertTrue(GameEngine.driver instanceof NokiaDriver);
        assertTrue(printed.toString().contains("Nokia light 0 set to 100"));
        // The whole 176x220 display, with no soft-key line.
        assertEquals(220, game.screenHeight);

        // Key code −6 opens the settings list, which holds the same commands the title shows on
        // other phones.
        List menu = menu(-6);
        assertEquals("Ajustes", menu.getTitle());
        String labels = "";
        for (int i = 0; i < menu.size(); i++) {
            labels += menu.getString(i) + ";";
        }
        assertEquals("Nuevo juego;Instrucciones;Records;Acerca de;Salir;", labels);
        menu.setSelectedIndex(1, true);
        // Choosing item 1 runs the same action as the Instrucciones command.
        Phone.display().commandAction(List.SELECT_COMMAND, menu);
        assertEquals("Instrucciones", Phone.form().getTitle());
        Phone.display().commandAction(game.cmdOk, Phone.current());
        Phone.waitFor(() -> Phone.current() == game.canvas);

        // Key code −7 also opens the list; cancelling it returns to the title without starting a
        // game.
        menu = menu(-7);
        Phone.display().commandAction(((NokiaDriver) GameEngine.driver).cancelCommand, menu);
        Phone.waitFor(() -> Phone.current() == game.canvas);
        assertEquals(0, game.state);

        // The select key fires.
        Phone.display().keyPressed(-5);
        Phone.waitFor(() -> game.state == 1);
    }

    @Test
    public void addCommandKeepsPriorityOrderWithANewOneBeforeItsEquals() {
        Phone.start();
        NokiaDriver driver = (NokiaDriver) GameEngine.driver;
        Command extra = new Command("Extra", Command.SCREEN, 1);
        // Extra, at priority 1, is placed right after Nuevo juego and before Instrucciones.
        driver.addCommand(extra);
        Command last = new Command("Last", Command.SCREEN, 9);
        driver.addCommand(last);
        // Last, at priority 9, goes after all of the game's own commands.
        assertEquals("Nuevo juego;Extra;Instrucciones;Records;Acerca de;Salir;Last;", Phone.labels(driver.commands));
    }
}

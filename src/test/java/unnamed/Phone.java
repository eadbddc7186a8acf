package unnamed;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts the game in MicroEmulator's headless phone, with the MIDlet loaded by the
 * test's own class loader, and drives it as a player does.
 */
public class Phone {
    /**
     * The tests give this as lambdas, and waitFor polls it every 10 ms.
     */
    public interface Condition {
        boolean holds();
    }

    /** Starts a new phone with the given emulator arguments and waits for the title. */
    public static Main start(String... args) {
        // A new phone chooses its driver afresh.
        GameEngine.driver = null;
        String[] all = new String[args.length + 2];
        System.arraycopy(args, 0, all, 0, args.length);
        // With the system class loader, the MIDlet's classes and statics are the ones the test
        // reads and sets.
        all[args.length] = "--usesystemclassloader";
        // The MIDlet class name comes after all the options.
        all[args.length + 1] = "unnamed.Main";
        Headless.main(all);
        return title();
    }

    /** Starts the game again on the same phone, as after the player quit it. */
    public static Main restart() {
        // Cleared so the restarted MIDlet picks its driver anew.
        GameEngine.driver = null;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return title();
    }

    private static Main title() {
        final Main game = (Main) MIDletBridge.getCurrentMIDlet();
        waitFor(new Condition() {
            public boolean holds() {
                // More than 500 ms in state 0, not just on entering it.
                return game.initialized && game.state == 0 && game.stateTime > 500;
            }
        });
        return game;
    }

    public static void waitFor(Condition condition) {
        // Fails the test after 10 s instead of hanging, checking every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses a key, given by its game action, on the current screen, holds it and lets go. */
    public static void press(Main game, int gameAction, int holdMs) {
        // The key code comes from the game's own canvas, so it matches that phone's key mapping.
        int keyCode = game.canvas.getKeyCode(gameAction);
        display().keyPressed(keyCode);
        sleep(holdMs);
        display().keyReleased(keyCode);
    }

    /** From the title, FIRE starts level 1; returns once the board is up. */
    public static void newGame(final Main game) {
        press(game, Canvas.FIRE, 100);
        waitFor(new Condition() {
            public boolean holds() {
                return game.state == 1 && game.paintCount > 1;
            }
        });
    }

    /** The labels of the commands, in their order. */
    public static String labels(Vector commands) {
        String s = "";
        for (int i = 0; i < commands.size(); i++) {
            s += ((Command) commands.elementAt(i)).getLabel() + ";";
        }
        return s;
    }

    /** Puts bubbles of one colour in the given cells; with clear, the board is emptied first. */
    public static void put(BubbleGame level, boolean clear, int colour, int... cells) {
        // clear is part of the loop test, so with false no cell is emptied. The board has 96
        // cells.
        for (int i = 0; clear && i < 96; i++) {
            level.cells[i].active = false;
        }
        for (int i = 0; i < cells.length; i++) {
            level.cells[cells[i]].active = true;
            level.cells[cells[i]].color = colour;
        }
    }

    /** The commands the emulator shows on the current screen. */
    public static Vector commands() {
        Vector commands = new Vector();
        Vector ui = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < ui.size(); i++) {
            commands.addElement(((CommandUI) ui.elementAt(i)).getCommand());
        }
        return commands;
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits for a form to show and returns it. */
    public static Form form() {
        waitFor(() -> current() instanceof Form);
        return (Form) current();
    }

    /** Pauses the game as the phone does, makes the change, and lets the game go on. */
    public static void whilePaused(Runnable change) {
        MIDletBridge.getMIDletAccess().pauseApp();
        // The 100 ms wait gives the pause time to take hold before change runs.
        sleep(100);
        change.run();
        try {
            // startApp declares a checked exception, so it is rethrown unchecked.
            MIDletBridge.getMIDletAccess().startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The colour the phone shows at a point of its screen. */
    public static int screenPixel(int x, int y) {
        MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // Alpha is masked off, so results compare with 0xRRGGBB values.
        return ((BufferedImage) ((J2SEMutableImage) screen).getImage()).getRGB(x, y) & 0xFFFFFF;
    }
}

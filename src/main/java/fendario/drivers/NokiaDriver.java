/*
 * Nokia full-screen canvas driver that forwards drawing, visibility and key events to the
 * GameEngine and shows its own menu in place of a command bar. Commands given to addCommand are
 * kept sorted by priority; a soft key builds a List from them, remembers the screen it replaced
 * and pauses the game. When the list is dismissed, commandAction resumes the game, restores that
 * screen and, on a selection, passes the matching command to the listener set with
 * setCommandListener.
 */
package fendario.drivers;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import unnamed.GameEngine;

public class NokiaDriver extends FullCanvas implements DisplayDriver, CommandListener {
    public GameEngine gameEngine;
    /**
     * Commands in ascending priority order; menu indexes match positions here because the menu is
     * built in this same order.
     */
    public Vector commands = new Vector();
    public CommandListener commandListener;
    public Command cancelCommand = new Command("Cancelar", Command.CANCEL, 10);
    public Displayable previous;
    public List menu;

    public Image loadImage(String fileName) {
        try {
            return Image.createImage(fileName);
        }
        catch (Exception e) {
            return null;
        }
    }

    public void setGame(GameEngine gameEngine) {
        this.gameEngine = gameEngine;
    }

    public void paint(Graphics g) {
        gameEngine.paint(g);
    }

    public void showNotify() {
        gameEngine.resumeGame();
    }

    public void hideNotify() {
        gameEngine.pauseGame();
    }

    public void keyPressed(int keyCode) {
        Display display = Display.getDisplay(gameEngine);
        Displayable current = display.getCurrent();
        // Key codes -6 and -7 open the menu unless it is already the current screen; previous
        // keeps the replaced screen for commandAction.
        if ((keyCode == -6 || keyCode == -7) && current != menu) {
            menu = new List("Ajustes", List.IMPLICIT);
            for (int i = 0; i < commands.size(); i++) {
                menu.append(((Command) commands.elementAt(i)).getLabel(), null);
            }
            menu.addCommand(gameEngine.cmdOk);
            menu.addCommand(cancelCommand);
            menu.setCommandListener(this);
            previous = current;
            display.setCurrent(menu);
            gameEngine.pauseGame();
        }
        else if (keyCode == -5 && current != menu) {
            // The select key -5 is passed on as the key code for FIRE.
            gameEngine.keyPressed(gameEngine.canvas.getKeyCode(Canvas.FIRE));
        }
        else {
            gameEngine.keyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        gameEngine.keyReleased(keyCode);
    }

    public void addCommand(Command command) {
        for (int i = 0; i < commands.size(); i++) {
            // Inserts before the first entry of equal or higher priority, so among equal
            // priorities the newest comes first: priorities [1, 3] plus a new 3 puts it at index
            // 1.
            if (((Command) commands.elementAt(i)).getPriority() >= command.getPriority()) {
                commands.insertElementAt(command, i);
                return;
            }
        }
        commands.addElement(command);
    }

    public void removeCommand(Command command) {
        commands.removeElement(command);
    }

    public void setLights(int lightID, int intensity) {
        DeviceControl.setLights(lightID, intensity);
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public void commandAction(Command command, Displayable displayable) {
        gameEngine.resumeGame();
        // Cancel also comes through here, so the game resumes and the earlier screen returns
        // whichever command was chosen.
        Display.getDisplay(gameEngine).setCurrent(previous);
        if ((command == List.SELECT_COMMAND || command == gameEngine.cmdOk)
                && commandListener != null && menu.getSelectedIndex() >= 0) {
            commandListener.commandAction(
                    (Command) commands.elementAt(menu.getSelectedIndex()),
                    displayable);
        }
    }
}

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in the emulator, as a phone's runtime does, and drives it as a user would.
 */
public final class Emulator {

    /**
     * Holds only static helpers; never instantiated.
     */
    private Emulator() {
    }

    /** Starts Space2942 in the headless emulator. */
    public static Space2942 start() {
        // Headless.main runs the emulator on its own thread, and "--rms memory" keeps the record
        // stores in memory instead of on disk.
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Space2942"}));
        // A daemon thread lets the JVM end after the tests even though the emulator thread keeps
        // running.
        host.setDaemon(true);
        host.start();
        await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Space2942, 20000);
        return (Space2942) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts Space2942 in the headless emulator and waits for its main menu. */
    public static Space2942 startToMenu() {
        Space2942 midlet = start();
        // Both sides are null before the menu is built, so the equality alone would pass too
        // early; the null check rules that out.
        await("the main menu", () -> current(midlet) == midlet.mainMenu && midlet.mainMenu != null, 20000);
        return midlet;
    }

    public static Displayable current(Space2942 midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Polls every 10 ms and fails with an AssertionError once millis have passed. A condition that
     * already holds returns at once, and an interrupt also counts as a failure.
     */
    public static void await(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Chooses the item with this text in a list, as the select key does. */
    public static void choose(Space2942 midlet, List list, String item) {
        // The first item with this text wins. commandAction runs here on the test thread, not the
        // emulator's event thread.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                midlet.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError(item + " is not in " + list.getTitle());
    }

    /** Gives the command with this label on the current screen to the MIDlet, as a soft key does. */
    public static void command(Space2942 midlet, String label) {
        Displayable screen = current(midlet);
        try {
            // getCommands is reached by reflection with access checks turned off. The first
            // command with the label wins.
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object command : (Vector<?>) commands.invoke(screen)) {
                if (((Command) command).getLabel().equals(label)) {
                    midlet.commandAction((Command) command, screen);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError(label + " is not on " + screen.getTitle());
    }

    /** Waits for a screen with this title. */
    public static Displayable awaitScreen(Space2942 midlet, String title) {
        // getCurrent can be null before any screen is set, so it is checked before its title is
        // read.
        await("the screen " + title, () -> current(midlet) != null && title.equals(current(midlet).getTitle()), 10000);
        return current(midlet);
    }

    /** Waits for the main menu that the MIDlet built last. */
    public static List awaitMenu(Space2942 midlet) {
        // The field is read inside the condition because the MIDlet may build a new list each
        // time.
        await("the menu", () -> midlet.mainMenu != null && current(midlet) == midlet.mainMenu, 10000);
        return midlet.mainMenu;
    }

    /** Waits for the settings list that the MIDlet built last. */
    public static List awaitSettings(Space2942 midlet) {
        await("the settings", () -> midlet.settingsMenu != null && current(midlet) == midlet.settingsMenu, 10000);
        return midlet.settingsMenu;
    }

    /** Ends a running game with the left soft key, then New game and one of its items; waits for the game to run. */
    public static GameCanvas newGame(Space2942 midlet, String item) {
        // -6 is the left soft key, which ends a running game and goes back to the menu.
        if (midlet.gameCanvas.inGame) {
            key(midlet.gameCanvas, -6);
            awaitMenu(midlet);
        }
        choose(midlet, midlet.mainMenu, "New game");
        awaitScreen(midlet, "New game");
        choose(midlet, midlet.newGameMenu, item);
        GameCanvas canvas = midlet.gameCanvas;
        // A game counts as running only once no command is pending and it is not paused.
        await("the game", () -> canvas.inGame && canvas.pendingCommand == 0 && !canvas.gamePaused, 10000);
        return canvas;
    }

    /**
     * Enters a name on the "Well done!!!" screen once the game waits for it, and waits until the
     * game has put it into the table.
     */
    public static void enterName(Space2942 midlet, String name) {
        Form win = (Form) awaitScreen(midlet, "Well done!!!");
        GameCanvas canvas = midlet.gameCanvas;
        // The name is set only after the game has cleared enteredName, the sign that it waits for
        // input.
        await("the name entry", () -> "".equals(canvas.enteredName), 5000);
        ((TextField) win.get(1)).setString(name);
        command(midlet, "OK");
        await("the name in the table", () -> Arrays.asList(canvas.highScoreNames).contains(name), 5000);
    }

    /** A key press and release on the game's canvas. */
    public static void key(GameCanvas canvas, int keyCode) {
        // A press followed at once by a release. A held key needs its own keyPressed and
        // keyReleased calls.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** The bytes of the single record that the game keeps in a record store. */
    public static byte[] record(String store) {
        try {
            // With false the store is not created, so a missing store fails the test. Null filter
            // and comparator leave the order unspecified, so this only fits a store with one
            // record.
            RecordStore records = RecordStore.openRecordStore(store, false);
            byte[] data = records.enumerateRecords(null, null, false).nextRecord();
            records.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
        }
    }
}

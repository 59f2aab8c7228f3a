import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in the emulator, as a phone's runtime does, and drives it as a user would.
 */
public final class Emulator {

    private Emulator() {
    }

    /** Starts Space2942 in the headless emulator and waits for its main menu. */
    public static Space2942 startToMenu() {
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Space2942"}));
        host.setDaemon(true);
        host.start();
        await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Space2942, 20000);
        Space2942 midlet = (Space2942) MIDletBridge.getCurrentMIDlet();
        await("the main menu", () -> current(midlet) == midlet.mainMenu && midlet.mainMenu != null, 20000);
        return midlet;
    }

    public static Displayable current(Space2942 midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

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
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                midlet.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError(item + " is not in " + list.getTitle());
    }

    public static void command(Space2942 midlet, Displayable screen, Command command) {
        midlet.commandAction(command, screen);
    }
}

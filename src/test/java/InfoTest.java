/*
 * Opens each information screen from the main menu, checks a phrase in its last text item, and
 * returns with Back.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class InfoTest {

    private static void open(Space2942 midlet, String item, String text) {
        Emulator.choose(midlet, midlet.mainMenu, item);
        Form form = (Form) Emulator.awaitScreen(midlet, item);
        // The form's title matches the menu item, and only its final StringItem is searched, so
        // earlier items are not checked.
        assertTrue(((StringItem) form.get(form.size() - 1)).getText().contains(text));
        Emulator.command(midlet, "Back");
        Emulator.awaitMenu(midlet);
    }

    @Test
    public void instructionsStoryAndAboutOpenAndBackReturns() {
        Space2942 midlet = Emulator.startToMenu();
        open(midlet, "Instructions", "'5' to fire");
        open(midlet, "Game story", "evil renegade");
        open(midlet, "About", "v1.0");
    }
}

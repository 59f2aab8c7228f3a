/*
 * Turns sound on through the settings list, then exits from the main menu and checks that the
 * high-score record still holds the settings after the MIDlet has ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitSavesTheTableAndSettingsAndEndsTheMidlet() {
        Space2942 midlet = Emulator.startToMenu();
        Emulator.choose(midlet, midlet.mainMenu, "Settings");
        Emulator.awaitSettings(midlet);
        Emulator.choose(midlet, midlet.settingsMenu, "Sound off");
        Emulator.command(midlet, "Back");
        Emulator.awaitMenu(midlet);

        // The command runs on this thread, so gameCanvas is already null when it returns, while
        // the MIDlet leaves the bridge only later, hence the wait.
        Emulator.command(midlet, "Exit");
        assertNull(midlet.gameCanvas);
        Emulator.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
        byte[] table = Emulator.record("Space2942Rec");
        assertEquals("---------", new String(table, 0, 9));
        assertEquals(Space2942.speedValue, table[117]);
        assertEquals(1, table[118]);
    }
}

/*
 * Ends a fresh game by zeroing the shield with a score that tops the empty table, enters a name,
 * and checks the table in memory, in the record store, and the way back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void zeroShieldEndsTheGameAndAWinningScoreEntersTheTable() {
        Space2942 midlet = Emulator.startToMenu();
        GameCanvas canvas = Emulator.newGame(midlet, "Reset game 1");
        canvas.score = 1234;
        canvas.health = 0;

        Form win = (Form) Emulator.awaitScreen(midlet, "Well done!!!");
        assertEquals("You beat 1. score!", ((StringItem) win.get(0)).getText());
        Emulator.enterName(midlet, "ACE");
        assertEquals("ACE", canvas.highScoreNames[0]);
        assertEquals(1234, canvas.highScores[0]);
        assertEquals("---------", canvas.highScoreNames[1]);

        byte[] table = Emulator.record("Space2942Rec");
        assertEquals("ACE      ", new String(table, 0, 9));
        // The name fills the first nine bytes padded with spaces, and the score follows low byte
        // first: 1234 is 0x04D2, so byte 9 is 0xD2 and byte 10 is 0x04.
        assertEquals(1234, (table[9] & 0xff) | (table[10] & 0xff) << 8);

        Emulator.key(canvas, -6);
        Emulator.awaitMenu(midlet);
        assertTrue(midlet.mainMenu.getString(0).equals("New game"));
    }
}

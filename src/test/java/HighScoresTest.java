/*
 * Plays three games that each end at once with a chosen score, then checks that the High scores
 * form ranks them best first above the empty slots.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class HighScoresTest {

    /**
     * Each game starts from Reset game 1 and ends because the shield is zero; the rank shown on
     * the win screen is the place where the score enters the table.
     */
    private static void gameOver(Space2942 midlet, int score, String rank, String name) {
        GameCanvas canvas = Emulator.newGame(midlet, "Reset game 1");
        canvas.score = score;
        canvas.health = 0;
        Form win = (Form) Emulator.awaitScreen(midlet, "Well done!!!");
        assertEquals("You beat " + rank + ". score!", ((StringItem) win.get(0)).getText());
        Emulator.enterName(midlet, name);
    }

    @Test
    public void theTableListsNineEntriesWithTheBestFirst() {
        Space2942 midlet = Emulator.startToMenu();
        gameOver(midlet, 500, "1", "BOB");
        gameOver(midlet, 300, "2", "EVE");
        // 900 beats both 500 and 300, so ANN takes rank 1 and pushes BOB down to 2 and EVE down to
        // 3.
        gameOver(midlet, 900, "1", "ANN");
        Emulator.key(midlet.gameCanvas, -6);
        Emulator.awaitMenu(midlet);

        Emulator.choose(midlet, midlet.mainMenu, "High scores");
        Form table = (Form) Emulator.awaitScreen(midlet, "High scores");
        assertEquals(9, table.size());
        assertEquals("1. ANN\n    900\n\n", ((StringItem) table.get(0)).getText());
        assertEquals("2. BOB\n    500\n\n", ((StringItem) table.get(1)).getText());
        assertEquals("3. EVE\n    300\n\n", ((StringItem) table.get(2)).getText());
        assertEquals("4. ---------\n    0\n\n", ((StringItem) table.get(3)).getText());
        Emulator.command(midlet, "Back");
        Emulator.awaitMenu(midlet);
    }
}

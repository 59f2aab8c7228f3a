/*
 * Checks Back from the New game list, the starting values of Reset game 1 and that its game loop
 * runs, then that loading an unused slot gives a fresh level 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void resetBeginsLevelOneAndLoadingAnEmptySlotBeginsAFreshGame() {
        Space2942 midlet = Emulator.startToMenu();
        Emulator.choose(midlet, midlet.mainMenu, "New game");
        Emulator.awaitScreen(midlet, "New game");
        Emulator.command(midlet, "Back");
        Emulator.awaitMenu(midlet);

        GameCanvas canvas = Emulator.newGame(midlet, "Reset game 1");
        assertSame(canvas, Emulator.current(midlet));
        assertEquals(1, canvas.levelNumber);
        assertEquals(50, canvas.health);
        assertEquals(50, canvas.maxHealth);
        assertEquals(50, canvas.ammo);
        int ticks = canvas.tickCounter;
        Emulator.await("the level to run", () -> canvas.tickCounter > ticks + 10, 5000);

        // The score of 777 left by the quit game must not survive: Load game 2 has no save, so
        // score 0 and shield 50 are expected.
        canvas.score = 777;
        Emulator.key(canvas, -6);
        Emulator.awaitMenu(midlet);
        assertFalse(canvas.inGame);
        Emulator.newGame(midlet, "Load game 2");
        assertEquals(1, canvas.levelNumber);
        assertEquals(0, canvas.score);
        assertEquals(50, canvas.health);
    }
}

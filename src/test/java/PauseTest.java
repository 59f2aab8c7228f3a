/*
 * Pauses a fresh game with the right soft key, which shows the main menu with Game status first,
 * and checks that the game stops, resumes with Back, quits with the left soft key and reports its
 * values on the status form. Both cases share one MIDlet, and Emulator.newGame quits any game
 * still running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {

    private static Space2942 midlet;

    @BeforeClass
    public static void start() {
        midlet = Emulator.startToMenu();
    }

    private static GameCanvas pausedGame() {
        GameCanvas canvas = Emulator.newGame(midlet, "Reset game 1");
        Emulator.key(canvas, -7);
        Emulator.awaitMenu(midlet);
        return canvas;
    }

    @Test
    public void rightSoftKeyPausesBackResumesAndLeftSoftKeyQuits() throws InterruptedException {
        GameCanvas canvas = pausedGame();
        assertEquals("Game status", midlet.mainMenu.getString(0));
        // The first sleep lets a frame already under way finish, so the counter read next must
        // stay fixed over the following 300 ms while paused.
        Thread.sleep(100);
        int tick = canvas.tickCounter;
        Thread.sleep(300);
        assertEquals(tick, canvas.tickCounter);

        Emulator.command(midlet, "Back");
        Emulator.await("the game", () -> Emulator.current(midlet) == canvas, 10000);
        // tick still holds the value frozen during the pause, so more than three further ticks
        // show the loop running again.
        Emulator.await("the game to run on", () -> canvas.tickCounter > tick + 3, 5000);

        Emulator.key(canvas, -6);
        Emulator.awaitMenu(midlet);
        assertFalse(canvas.inGame);
        assertEquals("New game", midlet.mainMenu.getString(0));
    }

    @Test
    public void gameStatusShowsTheRunningGame() {
        GameCanvas canvas = pausedGame();
        canvas.score = 4250;
        Emulator.choose(midlet, midlet.mainMenu, "Game status");
        Form status = (Form) Emulator.awaitScreen(midlet, "Game status");
        String[] lines = {"Level: 1\n", "Sector: Antares\n", "Score: 4250\n", "Shield: 50 of 50\n", "Ammo: 50 of 50\n",
            "Fire power: 3 of 10\n", "Guns level: 1\n"};
        assertEquals(lines.length, status.size());
        for (int i = 0; i < lines.length; i++) {
            assertEquals(lines[i], ((StringItem) status.get(i)).getText());
        }
        Emulator.command(midlet, "Back");
        Emulator.awaitMenu(midlet);
        // The first Back leaves the status form for the pause menu, and the second resumes the
        // game.
        Emulator.command(midlet, "Back");
        Emulator.await("the game", () -> Emulator.current(midlet) == canvas, 10000);
        assertSame(canvas, Emulator.current(midlet));
    }
}

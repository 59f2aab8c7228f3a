/*
 * Runs one shared MIDlet through levels by jumping each level's event index to its closing banner,
 * checking that finishing level 1 writes a save that Load game 1 restores, that levels 1 to 10
 * hold their own bosses, and that beating the main boss of level 11 ends the mission with a
 * winning score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** Levels are run at the top speed, and each is cut short by letting its closing banner come next. */
public class LevelTest {

    private static Space2942 midlet;

    @BeforeClass
    public static void start() {
        midlet = Emulator.startToMenu();
    }

    /**
     * Speed 20 gives a frameDelay of 1 in SettingsTest; updateDelay applies the new speedLevel to
     * the running game.
     */
    private static GameCanvas fastGame(String item) {
        GameCanvas canvas = Emulator.newGame(midlet, item);
        canvas.speedLevel = 20;
        canvas.updateDelay();
        return canvas;
    }

    private static void awaitLevel(GameCanvas canvas, int level) {
        // Waiting for eventIndex 1 as well as the level number lets each case act just as the
        // level's events begin.
        Emulator.await("level " + level, () -> canvas.levelNumber == level && canvas.eventIndex == 1, 20000);
    }

    /** The index of the running level's closing banner among its events. */
    private static int closingBanner(GameCanvas canvas) {
        int i = 0;
        while (canvas.levelEvents[i] != -3) {
            i++;
        }
        return i;
    }

    private static boolean holds(GameCanvas canvas, int event) {
        for (int i = 0; i < closingBanner(canvas); i++) {
            if (canvas.levelEvents[i] == event) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theEndOfALevelLoadsTheNextAndSavesTheGameForLoadGame() {
        GameCanvas canvas = fastGame("Reset game 1");
        awaitLevel(canvas, 1);
        canvas.score = 4321;
        canvas.health = 33;
        canvas.weaponLevel = 2;
        canvas.eventIndex = closingBanner(canvas);
        awaitLevel(canvas, 2);

        byte[] save = Emulator.record("Space2942");
        assertEquals(34, save.length);
        assertEquals(1, save[6]);
        assertEquals(29, save[16]);

        // Zeroing the score means 4321 can only come back through Load game 1, from the save
        // written when level 1 ended.
        canvas.score = 0;
        canvas.saveDataReady = false;
        Emulator.newGame(midlet, "Load game 1");
        assertEquals(2, canvas.levelNumber);
        assertEquals(4321, canvas.score);
        assertEquals(33, canvas.health);
        assertEquals(2, canvas.weaponLevel);
    }

    @Test
    public void everyLevelHoldsItsBossAndTheMainBossEndsTheMission() {
        GameCanvas canvas = fastGame("Reset game 2");
        for (int level = 1; level <= 10; level++) {
            awaitLevel(canvas, level);
            // The boss of level n is event 109 + n, so level 1 holds 110 and level 10 holds 119.
            assertTrue("boss of level " + level, holds(canvas, 109 + level));
            canvas.eventIndex = closingBanner(canvas);
        }
        awaitLevel(canvas, 11);
        assertTrue(holds(canvas, 120));
        // The main boss level uses enemy and ship sizes of 32 and 48, twice the 16 and 24 that a
        // fresh level 1 shows at the end of this case.
        assertEquals(32, canvas.enemySize);
        assertEquals(48, canvas.shipSize);

        // The shield of 1000 is set before the wait for the boss; then a bullet with no vertical
        // speed is put 16 pixels into the boss on each axis, and the boss's health of 1 lets that
        // one hit end it.
        canvas.health = 1000;
        canvas.score = 500;
        Emulator.await("the main boss", () -> canvas.enemyType[0] == 120 && canvas.enemyY[0] >= 0, 10000);
        canvas.enemyHealth[0] = 1;
        canvas.bulletDY[0] = 0;
        canvas.bulletX[0] = canvas.enemyX[0] + 16;
        canvas.bulletY[0] = canvas.enemyY[0] + 16;

        Form win = (Form) Emulator.awaitScreen(midlet, "Well done!!!");
        // The expected score is 500 + 11000 + 20000 = 31500, the same value that then leads the
        // table.
        assertEquals(500 + 11 * 1000 + 20000, canvas.score);
        assertEquals("CONGRATULATIONS!", midlet.texts.getStatusMessage(canvas.messageType));
        assertEquals("Mission completed!", midlet.texts.getStatusMessage(canvas.messageType + 1));
        assertEquals("You beat 1. score!", ((StringItem) win.get(0)).getText());
        Emulator.enterName(midlet, "ZED");
        assertEquals(31500, canvas.highScores[0]);

        fastGame("Reset game 2");
        awaitLevel(canvas, 1);
        assertEquals(16, canvas.enemySize);
        assertEquals(24, canvas.shipSize);
    }
}

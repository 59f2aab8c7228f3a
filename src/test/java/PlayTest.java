/*
 * Drives the ship through key presses and placed objects: moving, firing and hitting an enemy,
 * cycling fire types, buying ammo with points, collecting each pickup and taking damage. Each case
 * sets canvas fields directly and then waits for the game loop to react.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each case begins a fresh level 1 and acts while its opening banner runs, before any enemy comes. */
public class PlayTest {

    private static Space2942 midlet;
    private GameCanvas canvas;

    @BeforeClass
    public static void start() {
        midlet = Emulator.startToMenu();
    }

    @Before
    public void newGame() {
        canvas = Emulator.newGame(midlet, "Reset game 1");
    }

    /**
     * Waiting for firePressed to clear lets the ammo checks that follow see the shot already
     * counted.
     */
    private void fire(int keyCode) {
        Emulator.key(canvas, keyCode);
        Emulator.await("the shot", () -> !canvas.firePressed, 5000);
    }

    @Test
    public void digitsAndArrowsMoveTheShip() {
        int x = canvas.playerX;
        int y = canvas.playerY;
        // 54 is the MIDP key code of '6' and -1 an arrow key here; each is held until the ship has
        // moved 8 pixels, then released, and the ship must then hold still for three more ticks.
        canvas.keyPressed(54);
        Emulator.await("the ship to move right", () -> canvas.playerX >= x + 8, 5000);
        canvas.keyReleased(54);
        canvas.keyPressed(-1);
        Emulator.await("the ship to move up", () -> canvas.playerY <= y - 8, 5000);
        canvas.keyReleased(-1);
        int stopped = canvas.playerX;
        int tick = canvas.tickCounter;
        Emulator.await("a few frames", () -> canvas.tickCounter > tick + 3, 5000);
        assertEquals(stopped, canvas.playerX);
    }

    @Test
    public void firingSpendsAmmoAndAHitScores() {
        // A still enemy with 1 health worth 10 points is put in slot 4, 40 pixels above the ship,
        // and enemyCount is raised to account for it.
        canvas.enemyHealth[4] = 1;
        canvas.enemyScore[4] = 10;
        canvas.enemyX[4] = canvas.playerX;
        canvas.enemyY[4] = canvas.playerY - 40;
        canvas.enemyDX[4] = 0;
        canvas.enemyDY[4] = 0;
        canvas.enemyCount++;
        canvas.enemyType[4] = 5;
        // 53 is the '5' fire key; each shot costs one of the 50 starting ammo, and -5 fires as
        // well.
        fire(53);
        assertEquals(49, canvas.ammo);
        Emulator.await("the hit", () -> canvas.score == 10, 5000);
        fire(-5);
        assertEquals(48, canvas.ammo);
    }

    @Test
    public void zeroCyclesTheFireTypesOfTheGuns() {
        // With weaponLevel 2 the '0' key (48) steps fireMode through 0, 1 and 2 and then back to
        // 0.
        canvas.weaponLevel = 2;
        Emulator.key(canvas, 48);
        Emulator.await("fire type 1", () -> canvas.fireMode == 1, 5000);
        Emulator.key(canvas, 48);
        Emulator.await("fire type 2", () -> canvas.fireMode == 2, 5000);
        Emulator.key(canvas, 48);
        Emulator.await("fire type 0", () -> canvas.fireMode == 0, 5000);
    }

    @Test
    public void outOfAmmoBuysShotsFor5000Points() {
        // Firing the last shot leaves 0 ammo; with 3000 points, below 5000, nothing is bought,
        // while 6000 pays 5000, leaving 1000, and refills ammo to maxAmmo.
        canvas.score = 3000;
        canvas.ammo = 1;
        fire(53);
        assertEquals(0, canvas.ammo);
        assertEquals(3000, canvas.score);
        assertEquals("Ammo - bye, bye!", canvas.messageText);

        canvas.score = 6000;
        canvas.ammo = 1;
        fire(53);
        assertEquals(canvas.maxAmmo, canvas.ammo);
        assertEquals(1000, canvas.score);
        assertEquals("Ammo +100", canvas.messageText);
    }

    private void pickUp(int itemRow) {
        canvas.pickupX = canvas.playerX;
        canvas.pickupY = canvas.playerY;
        canvas.pickupSpeed = 0;
        canvas.pickupType = itemRow;
        canvas.pickupActive = true;
        Emulator.await("the pickup", () -> !canvas.pickupActive, 5000);
    }

    @Test
    public void pickupsApplyWithTheirMessages() {
        // Traced from the asserts: shield 10 + 26 = 36, ammo 10 + 20 = 30, maxHealth 50 + 10 = 60
        // with shield 36 + 10 = 46, maxAmmo 50 + 50 = 100 with ammo 30 + 50 = 80.
        canvas.health = 10;
        pickUp(0);
        assertEquals(36, canvas.health);
        assertEquals("Shield +26", canvas.messageText);
        canvas.ammo = 10;
        pickUp(2);
        assertEquals(30, canvas.ammo);
        pickUp(4);
        assertEquals(1, canvas.weaponLevel);
        assertEquals("Guns upgraded", canvas.messageText);
        pickUp(6);
        assertTrue(canvas.score >= 100 && canvas.score <= 500 && canvas.score % 100 == 0);
        pickUp(8);
        assertEquals(4, canvas.firePower);
        pickUp(10);
        assertEquals(60, canvas.maxHealth);
        assertEquals(46, canvas.health);
        pickUp(12);
        assertEquals(100, canvas.maxAmmo);
        assertEquals(80, canvas.ammo);
        assertEquals("Ammo upgraded", canvas.messageText);

        canvas.weaponLevel = 4;
        int score = canvas.score;
        pickUp(4);
        assertEquals(score + 50, canvas.score);
        assertEquals("Score +50", canvas.messageText);
    }

    @Test
    public void enemyShotsAndCollisionsCostShieldAndStopTheTones() {
        canvas.soundOn = 1;
        fire(53);
        assertTrue(midlet.soundManager.confirmationSound.playing);
        // A still enemy shot 8 pixels into the ship costs 2 shield, 50 to 48, and stops the tone
        // that firing started.
        canvas.enemyShotX[0] = canvas.playerX + 8;
        canvas.enemyShotY[0] = canvas.playerY + 8;
        canvas.enemyShotDX[0] = 0;
        canvas.enemyShotDY[0] = 0;
        canvas.enemyShotCount = 1;
        Emulator.await("the shot to hit", () -> canvas.health == 48, 5000);
        assertFalse(midlet.soundManager.confirmationSound.playing);

        // An enemy placed on the ship collides with it; the slot's type becomes 99 and the shield
        // drops by at least 6 from 48.
        canvas.enemyHealth[4] = 2;
        canvas.enemyX[4] = canvas.playerX;
        canvas.enemyY[4] = canvas.playerY;
        canvas.enemyDX[4] = 0;
        canvas.enemyDY[4] = 0;
        canvas.enemyCount++;
        canvas.enemyType[4] = 5;
        Emulator.await("the collision", () -> canvas.enemyType[4] == 99, 5000);
        assertTrue(canvas.health <= 42);
    }
}

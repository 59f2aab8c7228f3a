/*
 * Checks the state right after start-up: images loaded, the empty high-score table, and the six
 * menu items offered when no game is running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadsTheImagesAndTableThenShowsTheMenu() {
        Space2942 midlet = Emulator.startToMenu();
        GameCanvas canvas = midlet.gameCanvas;
        assertTrue(canvas.loaded);
        assertNotNull(canvas.logoImage);
        assertNotNull(canvas.bossImage);
        assertEquals("---------", canvas.highScoreNames[0]);
        List menu = midlet.mainMenu;
        // PauseTest shows Game status first once a game is running; with none, New game leads.
        String[] items = {"New game", "High scores", "Settings", "Instructions", "Game story", "About"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getString(i));
        }
    }
}

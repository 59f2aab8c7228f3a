/*
 * Presses the right soft key while the logo shows and checks that the menu comes within three
 * seconds and that loading still completes afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartSoftKeyTest {

    @Test
    public void rightSoftKeyCutsTheLogoShort() {
        Space2942 midlet = Emulator.start();
        GameCanvas canvas = midlet.gameCanvas;
        // Emulator.start does not wait for the menu, so the logo can be caught while it is
        // showing.
        Emulator.await("the logo", () -> canvas.showingLogo, 20000);
        long shown = System.currentTimeMillis();
        canvas.keyPressed(-7);
        Emulator.await("the menu", () -> Emulator.current(midlet) == midlet.mainMenu && midlet.mainMenu != null, 5000);
        assertTrue(System.currentTimeMillis() - shown < 3000);
        assertEquals("New game", midlet.mainMenu.getString(0));
        Emulator.await("the end of the logo", () -> canvas.loaded && !canvas.showingLogo, 5000);
    }
}

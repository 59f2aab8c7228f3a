/*
 * Flips each setting from the settings list and checks the canvas fields, the list labels, the
 * recorded backlight level and the settings bytes of the high-score record. Each label names the
 * action it takes, so Sound off shows while sound is off and turns it on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;

import com.nokia.mid.ui.DeviceControl;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void eachSettingFlipsAndIsSavedWithTheTable() {
        Space2942 midlet = Emulator.startToMenu();
        GameCanvas canvas = midlet.gameCanvas;
        Emulator.choose(midlet, midlet.mainMenu, "Settings");
        List list = Emulator.awaitSettings(midlet);
        assertEquals("Sound off", list.getString(1));
        assertEquals("Light on", list.getString(2));
        assertEquals("Vibration on", list.getString(3));

        // OK applies the gauge value 20, giving frameDelay 1; Cancel drops the value 3, so both
        // fields keep 20 and 1.
        Emulator.choose(midlet, list, "Speed");
        ((Gauge) ((Form) Emulator.awaitScreen(midlet, "Speed")).get(0)).setValue(20);
        Emulator.command(midlet, "OK");
        // Each choice leaves a settings list that the MIDlet built last, so the fresh one is
        // fetched before the next choice.
        list = Emulator.awaitSettings(midlet);
        assertEquals(20, canvas.speedLevel);
        assertEquals(1, canvas.frameDelay);
        Emulator.choose(midlet, list, "Speed");
        ((Gauge) ((Form) Emulator.awaitScreen(midlet, "Speed")).get(0)).setValue(3);
        Emulator.command(midlet, "Cancel");
        list = Emulator.awaitSettings(midlet);
        assertEquals(20, canvas.speedLevel);
        assertEquals(1, canvas.frameDelay);

        Emulator.choose(midlet, list, "Sound off");
        list = Emulator.awaitSettings(midlet);
        assertEquals(1, canvas.soundOn);
        assertEquals("Sound on", list.getString(1));
        Emulator.choose(midlet, list, "Light on");
        list = Emulator.awaitSettings(midlet);
        assertEquals(0, canvas.lightsOff);
        // lightLevels[0] holds the last level given to light 0: 100 once lights are turned on, 0
        // once they are off.
        assertEquals(100, DeviceControl.lightLevels[0]);
        assertEquals("Light off", list.getString(2));
        Emulator.choose(midlet, list, "Vibration on");
        list = Emulator.awaitSettings(midlet);
        assertEquals(0, canvas.vibrationOn);
        assertEquals("Vibration off", list.getString(3));
        Emulator.choose(midlet, list, "Light off");
        list = Emulator.awaitSettings(midlet);
        assertEquals(1, canvas.lightsOff);
        assertEquals(0, DeviceControl.lightLevels[0]);

        // Saving the table writes byte 117 as the speed, 20, and bytes 118 to 120 as the three
        // flags set above.
        canvas.saveHighScores();
        byte[] table = Emulator.record("Space2942Rec");
        assertEquals(20, table[117]);
        assertEquals(1, table[118]);
        assertEquals(0, table[119]);
        assertEquals(1, table[120]);

        Emulator.command(midlet, "Back");
        Emulator.awaitMenu(midlet);
        assertTrue(midlet.mainMenu.size() > 0);
    }
}

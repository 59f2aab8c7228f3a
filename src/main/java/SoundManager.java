/*
 * Wraps five fixed beep tones and the backlight behind simple calls, so game code can request a
 * sound by name without holding Sound objects. The tones are built once and replayed.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;

public class SoundManager {

		public String deviceType = "nokia";
		public Sound alarmSound;
		public Sound confirmationSound;
		public Sound errorSound;
		public Sound infoSound;
		public Sound warningSound;
		public Display display;

	public SoundManager(Display display) {
	    this.display = display;
		// Each tone is created once from a frequency and a duration, then replayed by playSound
		// and halted together by stopAll.
		alarmSound = new Sound(1568, 10);
        	confirmationSound = new Sound(2217, 10);
	        errorSound = new Sound(3322, 10);
        	infoSound = new Sound(2093, 10);
	        warningSound = new Sound(3951, 10);
	}


	public void lightOff() {
		// Light 0 is the display backlight; level 0 turns it off and 100 turns it fully on.
		DeviceControl.setLights(0, 0);
	}

	public void lightOn() {
		DeviceControl.setLights(0, 100);
	}

	public void stopAll() {
		alarmSound.stop();
		confirmationSound.stop();
		errorSound.stop();
		infoSound.stop();
		warningSound.stop();
	}

	public void playSound(String soundName) {
	    // Matching ignores case; an unknown name plays nothing, and a null name throws because
	    // toLowerCase is called on it.
	    String lowerCase = soundName.toLowerCase();
		    if (lowerCase.equals("alarm")) alarmSound.play(1);
		    else if (lowerCase.equals("confirmation")) confirmationSound.play(1);
		    else if (lowerCase.equals("error")) errorSound.play(1);
		    else if (lowerCase.equals("info")) infoSound.play(1);
		    else if (lowerCase.equals("warning")) warningSound.play(1);
	}
}

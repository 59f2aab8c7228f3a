/**
 * Supplies the game's fixed English strings: sector names in an array, plus four lookups that map
 * small integer codes to messages, button labels, status lines and pickup notices. Each lookup
 * returns an empty string for any code it does not list.
 */
public class GameTexts {

	/**
	 * Indexed from zero, while the game-status screen reads entry levelNumber - 1, so level 1
	 * shows the first name and only levels 1 to 11 have one.
	 */
	public String[] planetNames = {
		"Antares",
		"Sirius",
		"Rigel",
		"Procyon",
		"Vega",
		"Canopus",
		"Altair",
		"Regulus",
		"Sagittarius",
		"Arcturus",
		"Pollux"};

	public String getMessage(int messageIndex) {
		if (messageIndex == 0) return "Space 2942."; // title
		if (messageIndex == 1) return "Please wait!";
		if (messageIndex == 2) return "by Jane Doe";
		if (messageIndex == 3) return "Demo time out!";
		if (messageIndex == 4) return "Loading...";
		if (messageIndex == 5) return "Loading level ";
		return "";
	}

	public String getButtonLabel(int buttonIndex) {
		if (buttonIndex == 0) return "Exit";
		if (buttonIndex == 1) return "Quit";
		if (buttonIndex == 2) return "Menu";

		return "";
	}

        public String getStatusMessage(int textIndex) {
                if (textIndex == 0) return "GAME OVER";
                if (textIndex == 1) return "Shield - bye, bye!";
                if (textIndex == 2) return "sector ";
                if (textIndex == 3) return "Enter";
                if (textIndex == 4) return "Good luck!";
                if (textIndex == 5) return "Finished";
                if (textIndex == 6) return "Congratulations!";
                if (textIndex == 7) return "";
                if (textIndex == 8) return "";
                // Index 9 has no branch and, like any other unlisted code, falls through to the
                // empty string.
                if (textIndex == 10) return "Demo timeout";
                if (textIndex == 11) return "CONGRATULATIONS!";
                if (textIndex == 12) return "Mission completed!";
                if (textIndex == 13) return "Main boss is dead!";
                if (textIndex == 14) return "Ammo - bye, bye!";
                if (textIndex == 15) return "Score -5000";
                return "";
        }

        /**
         * The number text is appended with no separator, so the caller supplies any space or sign;
         * index 1 with " +20" gives "Ammo +20". Codes 2, 4, 5 and 6 ignore it.
         */
        public String getPickupMessage(int messageIndex, String number) {
		if (messageIndex == 0) return "Shield" + number;
                if (messageIndex == 1) return "Ammo" + number;
                if (messageIndex == 2) return "Guns upgraded";
                if (messageIndex == 3) return "Score" + number;
		if (messageIndex == 4) return "Fire power upgraded";
		if (messageIndex == 5) return "Shield upgraded";
		if (messageIndex == 6) return "Ammo upgraded";
                return "";
        }
}

/*
 * Runs the application lifecycle and every menu screen around the game canvas. The constructor
 * builds the sound manager, texts and canvas, plus speed and winner forms that are reused on every
 * visit. pauseApp rebuilds the main menu from the canvas's canResume and inGame flags, and
 * commandAction, the single listener for all screens, calls it again to return to the menu.
 * commandAction checks the command first, then the displayed list, and reacts by setting canvas
 * fields such as canResume, interrupted or pendingCommand before switching screens. The static
 * forms let showSpeedSettings and showWinScreen run without an instance, but only after the
 * constructor.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Space2942 extends MIDlet implements CommandListener {

	public GameCanvas gameCanvas;
	/**
	 * Static so the static show methods can reach it; set in the constructor and cleared in
	 * destroyApp.
	 */
	private static Display display;
	public int colorCount;
	public SoundManager soundManager;
	public GameTexts texts;

	private static Form speedForm;
	private static Gauge speedGauge;
	private Command okCommand;
	private Command cancelCommand;
	/**
	 * Last accepted gauge position, 0 to 20, kept across visits to the speed form and copied into
	 * the canvas speed on OK.
	 */
	public static int speedValue = 15;
	private static Form winForm;
	private static StringItem scoreItem;
	private static TextField nameField;
	private Command winOkCommand;

	/**
	 * While true, pauseApp does nothing; within this class it is only reset to false, by the
	 * winner form's OK.
	 */
	public static boolean paused = false;
	public int lastIndex = -1;
	public List mainMenu;
	public List settingsMenu;
	public Form infoForm;
	public Command backCommand;
	public Command resumeCommand;
        public List newGameMenu;



	/**
	 * The canvas is created after the sound manager and texts, and receives the colour count, the
	 * display and this MIDlet.
	 */
	public Space2942() {
		display = Display.getDisplay(this);
		colorCount = display.numColors();
		soundManager = new SoundManager(display);
		texts = new GameTexts();

		gameCanvas = new GameCanvas(colorCount, display, this);

		// The speed and winner forms are built once here; their show methods refresh the gauge
		// value or the texts before displaying them.
		okCommand = new Command("OK", Command.OK, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		speedForm = new Form("Speed");
		speedForm.addCommand(okCommand);
		speedForm.addCommand(cancelCommand);
		// Interactive gauge with maximum 20, starting at the current speedValue.
		speedGauge = new Gauge("Slow -> Fast", true, 20, speedValue);
		speedForm.append(speedGauge);
		speedForm.setCommandListener(this);

		winForm = new Form("Well done!!!");
		scoreItem = new StringItem("", "You beat 1. score!");
		// Name input limited to 9 characters of any kind.
		nameField = new TextField("Enter your name:", "", 9, TextField.ANY);
		winForm.append(scoreItem);
		winForm.append(nameField);
		winOkCommand = new Command("OK", Command.OK, 1);
		winForm.addCommand(winOkCommand);
		winForm.setCommandListener(this);
	}

	public void startApp() throws MIDletStateChangeException {
		// The canvas is shown on each start; the menu appears only through pauseApp.
		display.setCurrent(gameCanvas);
	}

	
	/**
	 * The menu is rebuilt on every call, so its items always reflect the current canResume and
	 * inGame flags. Any exception is swallowed, and the current screen then stays as it was.
	 */
	protected void pauseApp() {
                if (!paused)
		{
		  try
		  {
                    // Marks the canvas for a full repaint and pauses it before the menu covers it.
                    gameCanvas.firstPaint = true;
                    gameCanvas.gamePaused = true;

                    mainMenu = new List("Space 2942.", List.IMPLICIT);
                    // With no game to resume the list offers New game; while a game is running it
                    // offers Game status instead.
                    if (!gameCanvas.canResume) {
                        mainMenu.append("New game", null);
                        mainMenu.append("High scores", null);
                        mainMenu.append("Settings", null);
                    }
                    if (gameCanvas.inGame) {
                      mainMenu.append("Game status", null);
                      mainMenu.append("High scores", null);
                      mainMenu.append("Settings", null);
                    }
                    mainMenu.append("Instructions", null);
                    mainMenu.append("Game story", null);
                    mainMenu.append("About", null);

                    // Two separate Back commands: resumeCommand returns to the running game, while
                    // backCommand reopens this menu from the sub-screens built after it.
                    resumeCommand = new Command("Back", Command.BACK, 1);
                    backCommand = new Command("Back", Command.BACK, 1);

                    // Without a game to resume, the menu's way out is the canvas's exit command.
                    if (gameCanvas.canResume) {
                        mainMenu.addCommand(resumeCommand);
                    } else {
                       mainMenu.addCommand(gameCanvas.exitCommand);
                    }

                    mainMenu.setCommandListener(this);
                    display.setCurrent(mainMenu);
		  }
		  catch(Exception e)
		  {

		  }
		}
	}

	
	public void destroyApp(boolean unconditional) {
		// After this, gameCanvas and display are null, so any later command handling would fail
		// with a null reference.
		display.setCurrent(null);
  		gameCanvas.destroy();
		gameCanvas = null;
		display = null;
		this.notifyDestroyed();	
		System.gc();	
	}

	
	public void commandAction(Command c, Displayable d) {
		// The canvas exit command ends the application.
		if (c == gameCanvas.exitCommand) {
			try {
				// destroyApp is called with false; a failure is only printed and the application
				// stays open.
				destroyApp(false);
			}
			catch(Exception e) {
				System.out.println("Unable to exit application\n" + e);
			}
		}
		else if (c == gameCanvas.quitCommand) {
  			// Quitting abandons the game: with canResume and inGame both false, pauseApp builds
  			// the New game menu.
  			gameCanvas.canResume = false;
 			gameCanvas.inGame = false;
			gameCanvas.outroRunning = false;
			pauseApp();
		} else if (c == gameCanvas.menuCommand) {

			// With no logo image the menu always allows resuming; otherwise resuming depends on
			// whether loading finished, and interrupted is raised for the canvas.
			if (gameCanvas.logoImage == null) {
				gameCanvas.canResume = true;
			} else {
				gameCanvas.canResume = gameCanvas.loaded;
				gameCanvas.interrupted = true;
			}

			pauseApp();
		} else if (c == backCommand) {
			pauseApp();
		} else if (c == resumeCommand) {
			// The canvas is shown first and only then unpaused.
			display.setCurrent(gameCanvas);
			gameCanvas.gamePaused = false;
		} else if (c == okCommand) {
		    // speed level
			speedValue = speedGauge.getValue();
			// The gauge range of 0 to 20 fits in a byte; gauge 15 gives speedLevel 15, after which
			// the canvas's updateDelay runs.
			gameCanvas.speedLevel = (byte)speedValue;
			gameCanvas.updateDelay();
			showSettings();
		} else if (c == cancelCommand) {
			showSettings();
		} else if (c == winOkCommand) {
			// Hands the typed name to the canvas and clears both pause flags before showing it
			// again.
			gameCanvas.enteredName = nameField.getString();
			gameCanvas.gamePaused = false;
			paused = false;
			display.setCurrent(gameCanvas);
        } else if (d == mainMenu) {
			// Every branch below compares the selected item's text, so these labels must match
			// those appended in pauseApp exactly.
			if (c == List.SELECT_COMMAND) {
			// story
        	if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("Game story")) {

                	infoForm = new Form("Game story");
                        infoForm.append("2942. A war darkness is filling up the space of the Milky Way Galaxy. After years and years of destroying and killing, galaxy wars are finally finished.\n");
                        infoForm.append("A conqueror from the Andromeda Galaxy is destroyed, but many star systems don't exist anymore and many other systems are devastated and plundered by a band of new 'after-war' space pirates under leadership of an evil renegade who is also a former admiral of the Federation star fleet.\n");
                        infoForm.append("Exhausted Federation forces are now too weak to stop them. Unfortunately, in one of their numerous attacks, a cargo ship of your best friend is destroyed and your friend is killed.\n");
                        infoForm.append("Now, the moment of vengeance has come! You enter in your heavily armored and armed interstellar fighter and turn on its gleaming hyperatomic motors. After a few seconds your ship is directed toward the Antares sector.\n");
                        infoForm.append("Here starts your journey across the galaxy to find and destroy the evil renegade and main leader of space pirates...\n");
                        infoForm.addCommand(backCommand);
                        infoForm.setCommandListener(this);
                        display.setCurrent(infoForm);
                }
            // instructions
            if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("Instructions")) {

                    infoForm = new Form("Instructions");
                    infoForm.append("Space 2942. is a very intriguing (especially at higher levels) space shooter game which requires a lot of concentration, manoeuvre skills and dynamic positioning for firing or escaping from enemies and their shells.\n");
		    infoForm.append("The object of the game is successfully flying with your special interstellar fighter through 10 sectors of the Milky Way Galaxy filled with hostile ships of space pirates to find and destroy their main leader.\n");
		    infoForm.append("To do that shoot everything in sight, but be very careful to watch your ammo and shield status! If your ammo is gone you have to waste 5000 points to get more ammo and be able to fire. If your shields are gone you are gone too!!!\n");
		    infoForm.append("So it's very important to collect every item that is dropped in the space by your friendly cargo ships. You can get a following items: shield, ammo, points, gun, fire, bonus shield and bonus ammo.\n");
		    infoForm.append("\nOn the control display you can see:\n-score (left upper corner)\n-ammo (right upper corner)\n-shield (left lower corner)\n-fire power and current type of gun fire (right lower corner).\n");
		    infoForm.append("\nTo play press:\n'4' to move left,\n'6' to move right,\n'2' to move up,\n'8' to move down,\n'5' to fire,\n'0' to change type of gun fire.\n\nTo get the menu press right soft button.\nTo quit the game press left soft button.\n");

                    infoForm.addCommand(backCommand);
	            infoForm.setCommandListener(this);
        	    display.setCurrent(infoForm);
            }

			// new game
        	if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("New game")) {
                    showNewGame();
                }

			// high scores
        	if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("High scores")) {
                showHighScores();

                }

			// game status
        	if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("Game status")) {

                	infoForm = new Form("Game status");

				    infoForm.append("Level: " + gameCanvas.levelNumber + "\n");
                    // Levels are counted from 1 here; a level of 0 or above 11 would index outside
                    // planetNames and throw.
                    infoForm.append("Sector: " + texts.planetNames[gameCanvas.levelNumber - 1] + "\n");
                    infoForm.append("Score: " + gameCanvas.score + "\n");
                    infoForm.append("Shield: " + gameCanvas.health + " of " + gameCanvas.maxHealth + "\n");
                    infoForm.append("Ammo: " + gameCanvas.ammo + " of " + gameCanvas.maxAmmo + "\n");
		    infoForm.append("Fire power: " + gameCanvas.firePower + " of 10" + "\n");
                    // weaponLevel counts from zero, so the display adds one.
                    infoForm.append("Guns level: " + (gameCanvas.weaponLevel + 1) + "\n");

                    infoForm.addCommand(backCommand);
                    infoForm.setCommandListener(this);
                    display.setCurrent(infoForm);
                }

			// about
        	if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("About")){

                	infoForm = new Form("About");
                	infoForm.append("Space 2942. v1.0\n\nCreated by\nStarlight Games\n\nCopyright 2003.");
                	infoForm.addCommand(backCommand);
                	infoForm.setCommandListener(this);
                	display.setCurrent(infoForm);
            	}

			// settings
        	if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("Settings")) {
                    showSettings();
		}
			
			} // SELECT COMMAND
		} else if (d == settingsMenu) {
			if (c == List.SELECT_COMMAND) {
				// soundOn and vibrationOn use 0 for enabled and 1 for disabled, and lightsOff uses
				// 1 for off. Each label names the opposite action, so choosing it flips the value.
				if (settingsMenu.getString(settingsMenu.getSelectedIndex()).equals("Sound on")) gameCanvas.soundOn = 0;
				if (settingsMenu.getString(settingsMenu.getSelectedIndex()).equals("Sound off")) gameCanvas.soundOn = 1;
				if (settingsMenu.getString(settingsMenu.getSelectedIndex()).equals("Vibration on")) gameCanvas.vibrationOn = 0;
				if (settingsMenu.getString(settingsMenu.getSelectedIndex()).equals("Vibration off")) gameCanvas.vibrationOn = 1;
				if (settingsMenu.getString(settingsMenu.getSelectedIndex()).equals("Light on")) {
                                      soundManager.lightOn();
                                      gameCanvas.lightsOff = 0;
				}
                                if (settingsMenu.getString(settingsMenu.getSelectedIndex()).equals("Light off")) {
				      gameCanvas.lightsOff = 1;
				      soundManager.lightOff();
                                }
				// Every selection except Speed rebuilds the list, so the toggled item shows its
				// new label.
				if (settingsMenu.getString(settingsMenu.getSelectedIndex()).equals("Speed")) showSpeedSettings();
				else showSettings();
			}

        } else if (d == newGameMenu) {
			if (c == List.SELECT_COMMAND) {
                            // Action codes: 1 loads slot 1, 2 resets slot 1, 3 loads slot 2, 4
                            // resets slot 2; 0 with selected false means no matching item, and
                            // then nothing happens.
                            int menuAction = 0;
                            boolean selected = false;
                            if (newGameMenu.getString(newGameMenu.getSelectedIndex()).equals("Load game 1")) {
                              menuAction = 1;
                              selected = true;
                            }
                            if (newGameMenu.getString(newGameMenu.getSelectedIndex()).equals("Reset game 1")) {
                              menuAction = 2;
                              selected = true;
                            }
                            if (newGameMenu.getString(newGameMenu.getSelectedIndex()).equals("Load game 2")) {
                              menuAction = 3;
                              selected = true;
                            }
                            if (newGameMenu.getString(newGameMenu.getSelectedIndex()).equals("Reset game 2")) {
                              menuAction = 4;
                              selected = true;
                            }
                            if (selected)
                            {
                              display.setCurrent(gameCanvas);
			      // The code travels to the canvas through pendingCommand, alongside the
			      // interrupted flag.
			      gameCanvas.pendingCommand = menuAction;
			      gameCanvas.interrupted = true;
                            }
                        }
		} 
	} 

	public void showSettings() {
		// Rebuilt on each call so the labels reflect current values. Light and vibration items are
		// left out only when deviceType equals j2me; with deviceType left at nokia they appear.
		settingsMenu = new List("Settings", List.IMPLICIT);
		settingsMenu.append("Speed", null);
		if (gameCanvas.soundOn == 1) settingsMenu.append("Sound on", null);
		else settingsMenu.append("Sound off", null);
		if (!soundManager.deviceType.equals("j2me")) {
		  if (gameCanvas.lightsOff == 1) settingsMenu.append("Light on", null);
		  else settingsMenu.append("Light off", null);
		}
		if (!soundManager.deviceType.equals("j2me")) {
		  if (gameCanvas.vibrationOn == 1) settingsMenu.append("Vibration on", null);
		  else settingsMenu.append("Vibration off", null);
		}
		settingsMenu.addCommand(backCommand);
		settingsMenu.setCommandListener(this);
 	 	display.setCurrent(settingsMenu);
	}

	public static void showSpeedSettings() {
        // Resets the gauge to the last accepted value, so a cancelled change is not shown next
        // time.
        speedGauge.setValue(speedValue);
        display.setCurrent(speedForm);
    }

    protected void showNewGame()
    {
                newGameMenu = new List("New game", List.IMPLICIT);
		newGameMenu.append("Load game 1", null);
                newGameMenu.append("Reset game 1", null);
		newGameMenu.append("Load game 2", null);
                newGameMenu.append("Reset game 2", null);
		newGameMenu.addCommand(backCommand);
		newGameMenu.setCommandListener(this);
 	 	display.setCurrent(newGameMenu);
    }

	/**
	 * Clears any earlier name and shows the given score; 1200 gives "You beat 1200. score!". The
	 * OK handler in commandAction then passes the typed name to the canvas.
	 */
	public static void showWinScreen(int finalScore) {
		nameField.setString("");
		scoreItem.setText("You beat " + finalScore + ". score!");
		display.setCurrent(winForm);
	}

    private void showHighScores() {
		infoForm = new Form("High scores");

        // Shows nine entries, so highScoreNames and highScores must each hold at least nine items.
        for (int i = 0; i < 9; i++) {
		infoForm.append(String.valueOf(i + 1) + ". " + gameCanvas.highScoreNames[i] + "\n    " + gameCanvas.highScores[i] + "\n\n");
        }
	infoForm.addCommand(backCommand);
	infoForm.setCommandListener(this);
        display.setCurrent(infoForm);
    }
}
